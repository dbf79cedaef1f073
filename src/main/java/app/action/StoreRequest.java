/*
 * Volley string request for the theme store that sends only the app's package name as
 * "package_name". The method, URL and listeners are supplied by the caller.
 */
package app.action;

import com.priratia.animationeffect.videomaker.Activity.StoreActivity;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class StoreRequest extends StringRequest {

    public final StoreActivity storeActivity;

    public StoreRequest(StoreActivity storeActivity, int method, String url, Response.Listener<String> success, Response.ErrorListener error) {
        super(method, url, success, error);
        this.storeActivity = storeActivity;
    }

    @Override
    public Map<String, String> getParams() {
        // Volley builds a body from these params only for methods that carry one, such as POST.
        Map<String, String> params = new HashMap<>();
        params.put("package_name", storeActivity.getPackageName());
        return params;
    }

}
