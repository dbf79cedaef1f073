/*
 * Volley string request that sends the app's package name as the "package_name" parameter and logs
 * the map before returning it. The method, URL and listeners come from the caller.
 */
package app.action;

import android.util.Log;

import com.priratia.animationeffect.videomaker.Activity.AddStartTitleActivity;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class AddStartPackageRequest extends StringRequest {

    public final AddStartTitleActivity addStartTitleActivity;

    public AddStartPackageRequest(AddStartTitleActivity addStartTitleActivity, int method, String url, Response.Listener<String> success, Response.ErrorListener error) {
        super(method, url, success, error);
        this.addStartTitleActivity = addStartTitleActivity;
    }

    @Override
    public Map<String, String> getParams() {
        // Volley builds a body from these params only for methods that carry one, such as POST.
        Map<String, String> params = new HashMap<>();
        params.put("package_name", addStartTitleActivity.getPackageName());
        Log.e("dfashdjksahdj", " --- " + params.toString());
        return params;
    }

}
