package music;

import com.priratia.animationeffect.videomaker.R;

/**
 * The music that comes with the app, each a raw resource. The name (toString) is what the
 * screens store as the current theme.
 */
public enum MusicResource {
    Shine(R.raw.shine);

    private final int resId;

    MusicResource(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
