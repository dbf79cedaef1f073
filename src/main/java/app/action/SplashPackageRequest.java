package app.action;

import android.util.Log;

import com.priratia.animationeffect.videomaker.Activity.SplashActivity;

import java.util.HashMap;
import java.util.Map;

import r1.o_2;

import s1.i_2;

/**
 * Request whose only parameter is the app's package name.
 */
public class SplashPackageRequest extends i_2 {

    public final SplashActivity splashActivity;

    public SplashPackageRequest(SplashActivity splashActivity, int method, String url, o_2.b_2 success, o_2.a_2 error) {
        super(method, url, success, error);
        this.splashActivity = splashActivity;
    }

    @Override
    public Map<String, String> c() {
        // A new map is built on each call, holding just package_name, and is logged as
        // {package_name=...}.
        Map<String, String> defRequest = new HashMap<>();
        defRequest.put("package_name", splashActivity.getPackageName());
        Log.e("dfashdjksahdj", " --- " + defRequest.toString());
        return defRequest;
    }

}
