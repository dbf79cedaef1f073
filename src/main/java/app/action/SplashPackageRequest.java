/*
 * Volley string request used by the splash screen that sends the app's package name as
 * "package_name" and logs the map. The method, URL and listeners come from the caller.
 */
package app.action;

import android.util.Log;

import com.priratia.animationeffect.videomaker.Activity.SplashActivity;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class SplashPackageRequest extends StringRequest {

    public final SplashActivity splashActivity;

    public SplashPackageRequest(SplashActivity splashActivity, int method, String url, Response.Listener<String> success, Response.ErrorListener error) {
        super(method, url, success, error);
        this.splashActivity = splashActivity;
    }

    @Override
    public Map<String, String> getParams() {
        // Volley builds a body from these params only for methods that carry one, such as POST.
        Map<String, String> params = new HashMap<>();
        params.put("package_name", splashActivity.getPackageName());
        Log.e("dfashdjksahdj", " --- " + params.toString());
        return params;
    }

}
