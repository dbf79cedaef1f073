package app.action;

import com.priratia.animationeffect.videomaker.Activity.StickerStoreActivity;

import java.util.HashMap;
import java.util.Map;

import r1.o_2;

import s1.i_2;

/**
 * Request for the sticker store whose only parameter is the app's package name.
 */
public class StickerStoreRequest extends i_2 {

    public final StickerStoreActivity stickerStoreActivity;

    public StickerStoreRequest(StickerStoreActivity stickerStoreActivity, int method, String url, o_2.b_2 success, o_2.a_2 error) {
        super(method, url, success, error);
        this.stickerStoreActivity = stickerStoreActivity;
    }

    @Override
    public Map<String, String> c() {
        // A new map is built on each call with the single key package_name.
        Map<String, String> defRequest = new HashMap<>();
        defRequest.put("package_name", stickerStoreActivity.getPackageName());
        return defRequest;
    }

}
