/*
 * Launch screen that prepares shared state and moves on after a fixed delay. It makes sure a push
 * token exists and then posts to the server for update information and the more-apps list used by
 * SkipActivity. It unpacks bundled title frames once and seeds the start and end frame lists with
 * their local paths. A frames request then appends server thumbnails to the start lists. After
 * three seconds it opens DashboardActivity and finishes, whether or not the network replies have
 * arrived. Replies that come later still write into the static lists and preferences.
 */
package com.priratia.animationeffect.videomaker.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;

import androidx.appcompat.app.AppCompatActivity;

import ads.nativead.NativeAdHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import model.AdItem;

import app.action.SplashPackageRequest;

import util.PrefsStore;
import utils.FileUtils;
import utils.StorageUtils;

public class SplashActivity extends AppCompatActivity {
    /**
     * Set by fetchUpdateInfo: false when the server flag is "false", and true for any other flag
     * value.
     */
    public static Boolean updateAvailable = false;

    public PrefsStore settings;
    public Context context;
    /**
     * Filled only by the Firebase completion listener when no token was stored yet.
     */
    public String gcmToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView, so the window is
        // fullscreen from the first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splsh_activity);
        MyApplication.imageList = new ArrayList<>();
        NativeAdHelper.showInterstitialAd(SplashActivity.this, false);
        NativeAdHelper.showNativeAd(SplashActivity.this, null, true);

        context = SplashActivity.this;
        settings = new PrefsStore(context);

        Log.e("dsjdkjad", " token ---- " + settings.getGcmToken());

        // With no stored token, the Firebase instance ID is fetched asynchronously and
        // fetchUpdateInfo runs only if that succeeds. With a stored token, it runs at once.
        if (settings.getGcmToken().equalsIgnoreCase("")) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Log.e("dsjdkjad", " --- " + gcmToken);
                    gcmToken = task.getResult().getToken();
                    fetchUpdateInfo();
                }
            });

        } else {
            fetchUpdateInfo();
        }

        // The four static frame lists are cleared first, so launching again does not duplicate
        // entries.
        MyApplication.startFrameBigList.clear();
        MyApplication.startFrameSmallList.clear();
        MyApplication.endFrameBigList.clear();
        MyApplication.endFrameSmallList.clear();

        File file = new File(StorageUtils.getStoragePath(SplashActivity.this) + "/titles");
        Log.e("sadsahdkjsahd", " --- " + file.exists());
        // titles.zip is unpacked only when the titles directory is missing; an unzip failure is
        // printed and the local paths below are still added.
        if (!file.exists()) {
            try {
                FileUtils.unzip(getAssets().open("titles.zip"), StorageUtils.getStoragePath(SplashActivity.this) + "/titles");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        File startFrameFile = new File(StorageUtils.getStoragePath(SplashActivity.this) + "titles/img_start_frame_big.png");
        Log.e("DSAasdsakjd", " --- > " + startFrameFile.exists());
        // Each list gets its local frame first, so index 0 is always the bundled frame and server
        // entries follow.
        MyApplication.startFrameBigList.add(StorageUtils.getStoragePath(SplashActivity.this) + "titles/img_start_frame_big.png");
        MyApplication.startFrameSmallList.add(StorageUtils.getStoragePath(SplashActivity.this) + "titles/img_start_frame_small.png");

        MyApplication.endFrameBigList.add(StorageUtils.getStoragePath(SplashActivity.this) + "titles/img_end_frame_big.png");
        MyApplication.endFrameSmallList.add(StorageUtils.getStoragePath(SplashActivity.this) + "titles/img_end_frame_small.png");

        // POST to the frames API. When "flag" is true, each data entry adds baseUrl plus big_thumb
        // and small_thumb to the two start lists only. For example, 2 entries leave both start
        // lists at size 3 while the end lists stay at 1.
        Volley.newRequestQueue(SplashActivity.this).add(new SplashPackageRequest(SplashActivity.this, Request.Method.POST, MyApplication.baseUrl + MyApplication.framesApi, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("flag")) {
                                Log.e("dfashdjksahdj", " --- " + jsonObject);

                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject frame = jsonArray.getJSONObject(i);
                                    MyApplication.startFrameBigList.add(MyApplication.baseUrl + frame.getString("big_thumb"));
                                    MyApplication.startFrameSmallList.add(MyApplication.baseUrl + frame.getString("small_thumb"));

                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, error -> Log.e("dfashdjksahdj", "error  --- " + String.valueOf(error)))

        );


        // Posted on the main thread's handler with a 3000 ms delay. finish removes the splash from
        // the back stack, so Back from the dashboard does not return here.
        new Handler().postDelayed(new

                                          Runnable() {
                                              @Override
                                              public void run() {
                                                  startActivity(new Intent(SplashActivity.this, DashboardActivity.class));
                                                  overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                                  finish();
                                              }
                                          }, 3000);


    }

    /**
     * Sends nothing when the network is unavailable, so updateAvailable and moreAppsList then keep
     * their earlier values.
     */
    public void fetchUpdateInfo() {
        if (NativeAdHelper.isNetworkAvailable(context)) {
            Volley.newRequestQueue(SplashActivity.this).add(new StringRequest(Request.Method.POST, MyApplication.baseUrl + "Get_More_App",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A null or empty body is ignored.
                            if (!(response == null || response.isEmpty())) {
                                Log.e("onResponsemore", response);
                                try {
                                    JSONObject mainObj = new JSONObject(response);

                                    String flag = mainObj.getString("flag");
                                    mainObj.getString("message");

                                    // The flag is stored as received, as a string.
                                    settings.preferences.edit().putString(settings.flagKey, flag).commit();


                                    // Any flag other than "false", ignoring case, is treated as an
                                    // update. That path requires the "update" object and the
                                    // "data" array. A missing key throws a JSONException, which is
                                    // printed, and values already committed stay saved.
                                    if (flag.equalsIgnoreCase("false")) {
                                        updateAvailable = false;
                                    } else {
                                        updateAvailable = true;

                                        JSONObject update = mainObj.getJSONObject("update");

                                        settings.preferences.edit().putString(settings.idKey, update.getString("id")).commit();
                                        settings.preferences.edit().putString(settings.statusKey, update.getString("status")).commit();
                                        settings.preferences.edit().putString(settings.urlKey, update.getString("url")).commit();
                                        settings.preferences.edit().putString(settings.versionCodeKey, update.getString("version_code")).commit();

                                        settings.preferences.edit().putString(settings.messageKey, update.getString("message")).commit();

                                        JSONArray dataArray = mainObj.getJSONArray("data");
                                        // The list is replaced only on this branch, so a "false"
                                        // flag leaves the previous more-apps list in place.
                                        MyApplication.moreAppsList = new ArrayList<>();
                                        for (int j = 0; j < dataArray.length(); j++) {

                                            JSONObject app = dataArray.getJSONObject(j);

                                            String name = app.getString("name");
                                            String url = app.getString("url");
                                            String logo = app.getString("logo");
                                            String description = app.getString("description");
                                            String rating = app.getString("rating");
                                            // Each entry keeps name, url, logo, description and
                                            // rating; SkipActivity reads name, url, logo and
                                            // description.
                                            MyApplication.moreAppsList.add(new AdItem(name, url, logo, description, rating));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, error -> System.out.println("==========>>>>>>>>>" + error.getMessage())) {
                @Override
                public Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    try {
                        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (settings.getGcmToken().equalsIgnoreCase("")) {

                            params.put("package_name", getPackageName());
                            params.put("android_id", androidId);
                            params.put("gcm_id", gcmToken);

                            settings.preferences.edit().putString(settings.gcmIdKey, gcmToken).commit();

                        } else {

                            params.put("package_name", getPackageName());
                            params.put("android_id", androidId);
                            params.put("gcm_id", "");

                        }

                        Log.e("Dasdkjsadj", " param -> " + params.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return params;
                }
            });

        }
    }


}
