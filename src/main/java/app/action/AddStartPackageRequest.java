package app.action;

import android.util.Log;

import com.priratia.animationeffect.videomaker.Activity.AddStartTitleActivity;

import java.util.HashMap;
import java.util.Map;

import r1.o_2;

import s1.i_2;

/**
 * Request from the start-title screen that sends only the app's package name and logs the map it
 * sends.
 */
public class AddStartPackageRequest extends i_2 {

    public final AddStartTitleActivity addStartTitleActivity;

    public AddStartPackageRequest(AddStartTitleActivity addStartTitleActivity, int method, String url, o_2.b_2 success, o_2.a_2 error) {
        super(method, url, success, error);
        this.addStartTitleActivity = addStartTitleActivity;
    }

    @Override
    public Map<String, String> c() {
        // A new map is built on each call; the log prints it as {package_name=...}.
        Map<String, String> defRequest = new HashMap<>();
        defRequest.put("package_name", addStartTitleActivity.getPackageName());
        Log.e("dfashdjksahdj", " --- " + defRequest.toString());
        return defRequest;
    }

}
