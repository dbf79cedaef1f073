/*
 * Volley string request for the sticker store that sends only the app's package name as
 * "package_name". The method, URL and listeners come from the caller.
 */
package app.action;

import com.priratia.animationeffect.videomaker.Activity.StickerStoreActivity;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class StickerStoreRequest extends StringRequest {

    public final StickerStoreActivity stickerStoreActivity;

    public StickerStoreRequest(StickerStoreActivity stickerStoreActivity, int method, String url, Response.Listener<String> success, Response.ErrorListener error) {
        super(method, url, success, error);
        this.stickerStoreActivity = stickerStoreActivity;
    }

    @Override
    public Map<String, String> getParams() {
        // Volley builds a body from these params only for methods that carry one, such as POST.
        Map<String, String> params = new HashMap<>();
        params.put("package_name", stickerStoreActivity.getPackageName());
        return params;
    }

}
