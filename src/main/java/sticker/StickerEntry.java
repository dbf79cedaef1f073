package sticker;

import com.priratia.animationeffect.videomaker.TextStrickers.ClgSingleFingerView;

/**
 * One placed sticker: its view and its place in StickerRegistry.stickers.
 */
public class StickerEntry {

    public ClgSingleFingerView view;
    public int index;

    public StickerEntry(ClgSingleFingerView view, int index) {
        this.view = view;
        this.index = index;
    }
}
