/*
 * Plays back a finished video whose path arrives in the launching intent, and offers ways to share
 * it. onCreate reads the path and the "backpressed" flag, then sets up the native ad, the shared
 * interstitial, the player and its thumbnail. It also empties the temporary video folder and may
 * show a rating dialog. The backpressed field is read again by the back icon and onBackPressed:
 * when true, ads and the rating dialog are skipped, playback starts at once, and leaving simply
 * finishes. Share buttons go through onClick to shareVideoTo or to a chooser, player events are
 * logged by a static listener, and onPause releases playback.
 */
package com.priratia.animationeffect.videomaker.Activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import ads.nativead.NativeAdHelper;

import cn.jzvd.JZUserAction;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;

import java.io.File;

import helper.StringUtils;

public class VideoViewActivity extends AppCompatActivity implements View.OnClickListener {
    public static boolean active;
    /**
     * Absolute form of the "filepath" extra; every share path and the player read it, so the extra
     * must be present, since a null string makes the File constructor throw.
     */
    public String videoPath;
    public JZVideoPlayerStandard videoPlayer;
    public ImageView iv_whatsapp;
    public ImageView iv_facebook;
    public ImageView iv_instagram;
    public ImageView iv_more;
    /**
     * True when the caller passes the "backpressed" extra; it then skips the interstitial and
     * rating dialog, starts playback immediately, and makes both back actions return to the caller
     * instead of the dashboard.
     */
    public boolean backpressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_new);
        // getAbsolutePath resolves a relative extra against the process working directory, so
        // callers are expected to pass a full path.
        this.videoPath = new File(getIntent().getStringExtra("filepath")).getAbsolutePath();
        this.backpressed = getIntent().getBooleanExtra("backpressed", false);
        NativeAdHelper.showNativeAd(this, (LinearLayout) findViewById(R.id.nativeAdll), true);
        // Ad handling runs only on a first visit. If no interstitial exists or isLoaded() is false,
        // a new one is built and requested. Otherwise the existing one gets a callback and is used
        // in place.
        if (!this.backpressed) {
            if (MyApplication.interstitialAd == null || !MyApplication.interstitialAd.isLoaded()) {
                // Built with the application context, so the ad kept in the static field holds no
                // reference to this activity.
                MyApplication.interstitialAd = new InterstitialAd(getApplicationContext());
                MyApplication.interstitialAd.setAdUnitId(MyApplication.interstitialAdUnitId);
                MyApplication.interstitialAd.loadAd(StringUtils.buildAdRequest());
            } else {
                // The listener is replaced on each first visit; its only active callback is
                // onAdClosed, which requests a fresh ad so the shared instance is loaded again for
                // the next screen that checks it.
                MyApplication.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.e("onAdLoaded: ", "Admopb ad ;load");
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdImpression() {
                    }

                    @Override
                    public void onAdClosed() {
                        MyApplication.interstitialAd.loadAd(StringUtils.buildAdRequest());
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdFailedToLoad(int code) {
                    }
                });
                MyApplication.interstitialAd.show();
            }
        }
        this.iv_whatsapp = (ImageView) findViewById(R.id.iv_whatsapp);
        this.iv_facebook = (ImageView) findViewById(R.id.iv_facebook);
        this.iv_instagram = (ImageView) findViewById(R.id.iv_instagram);
        this.iv_more = (ImageView) findViewById(R.id.iv_more);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        this.videoPlayer = (JZVideoPlayerStandard) findViewById(R.id.video_view_lib);
        // The trailing array holds one empty string; the middle argument is passed through to the
        // player as given.
        this.videoPlayer.setUp(this.videoPath, 0, new Object[]{""});
        // Glide decodes a frame of the local video and draws it in the player's thumbnail view
        // before playback begins.
        Glide.with(this).load(this.videoPath).into(this.videoPlayer.thumbImageView);
        // The setter is static, so this listener receives events from every player in the process,
        // not only this one.
        JZVideoPlayer.setJzUserAction(new PlayerEventListener());
        // Clear leftover temporary videos
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The folder is <external storage>/<app_name>/.Temp_videos; with storage at
        // /storage/emulated/0 and app name X it is /storage/emulated/0/X/.Temp_videos.
        File file = new File(StringUtils.newBuilder(absolutePath).append("/").append(getString(R.string.app_name)).toString(),
                ".Temp_videos");
        if (file.exists()) {
            // listFiles returns null when the path is not a directory or cannot be read, hence the
            // check; only direct children are removed, and delete simply returns false for a
            // non-empty subfolder.
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File tempFile : listFiles) {
                    tempFile.delete();
                }
            }
        }
        // Playback starts on its own only on a return visit; a first visit waits for the user to
        // tap start.
        if (this.backpressed) {
            if (this.videoPlayer != null) {
                this.videoPlayer.startVideo();
            }
        }
        this.iv_whatsapp.setOnClickListener(this);
        this.iv_facebook.setOnClickListener(this);
        this.iv_instagram.setOnClickListener(this);
        this.iv_more.setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On a return visit the back icon just closes this screen, revealing whatever
                // launched it.
                if (VideoViewActivity.this.backpressed) {
                    VideoViewActivity.this.finish();
                    return;
                }
                // On a first visit the dashboard is started, then finishAffinity closes this
                // activity and every activity below it in the task with the same affinity, leaving
                // the dashboard as the only screen.
                Intent intent = new Intent(VideoViewActivity.this, DashboardActivity.class);
                VideoViewActivity.this.startActivity(intent);
                VideoViewActivity.this.finish();
                VideoViewActivity.this.finishAffinity();
            }
        });
        // The flag defaults to true, so the dialog appears on each first visit until the user taps
        // rate; "later" leaves the flag unchanged and the dialog returns next time.
        boolean showRateDialog = getSharedPreferences("Rate_As", MODE_PRIVATE).getBoolean("checkRateas", true);
        if (showRateDialog && !this.backpressed) {
            Dialog dialog = new Dialog(this);
            // The title feature must be requested before setContentView, or the call throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A fully transparent background, so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_save_rate);
            dialog.findViewById(R.id.bt_rate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the store listing for this app's own package name through an
                    // ACTION_VIEW intent; the preference is written only after startActivity
                    // returns.
                    VideoViewActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(StringUtils.newBuilder("https://play.google.com/store/apps/details?id=").append(VideoViewActivity.this.getPackageName()).toString())));
                    SharedPreferences.Editor edit = VideoViewActivity.this.getSharedPreferences("Rate_As", MODE_PRIVATE).edit();
                    edit.putBoolean("checkRateas", false);
                    // apply writes the preference asynchronously, so the dismiss below is not
                    // delayed by disk I/O.
                    edit.apply();
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.bt_later).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        // Every tapped view gets the pop animation here, and the share cases below animate their
        // own button again before sharing.
        NativeAdHelper.animateViewPop(view);
        // The same File is handed to every share path; it is built from videoPath each tap rather
        // than stored.
        File file = new File(this.videoPath);
        switch (view.getId()) {
            case R.id.iv_facebook:
                NativeAdHelper.animateViewPop(this.iv_facebook);
                // Each fixed package name routes the video to that single app through
                // shareVideoTo, which shows a toast if the app is missing.
                shareVideoTo(file, "com.facebook.katana");
                return;
            case R.id.iv_instagram:
                NativeAdHelper.animateViewPop(this.iv_instagram);
                shareVideoTo(file, "com.instagram.android");
                return;
            case R.id.iv_more:
                NativeAdHelper.animateViewPop(this.iv_more);
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("video/*");
                        // Below API 24 the text is only the store link followed by two newlines.
                        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                        StringBuilder sb = new StringBuilder();
                        sb.append("Download App :  https://play.google.com/store/apps/details?id=");
                        sb.append(getPackageName());
                        sb.append("\n\n");
                        intent.putExtra("android.intent.extra.TEXT", sb.toString());
                        startActivity(Intent.createChooser(intent, "Share Video using"));
                    } else {
                        // The authority string must match the provider declared in the manifest,
                        // and getUriForFile throws IllegalArgumentException when the file lies
                        // outside that provider's configured paths.
                        Uri uri = FileProvider.getUriForFile(this, "com.priratia.animationeffect.videomaker.fileprovider", file);
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("video/*");
                        // Lets the receiving app read the content Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra("android.intent.extra.STREAM", uri);
                        // The API 24+ text adds a header before the link, for example "\nX,
                        // Present Your Creativity\n\n Download Now :  <store link>\n\n" for app
                        // name X.
                        StringBuilder headerBuilder = new StringBuilder();
                        headerBuilder.append("\n");
                        headerBuilder.append(getResources().getString(R.string.app_name));
                        headerBuilder.append(", Present Your Creativity");
                        headerBuilder.append("\n\n ");
                        String header = headerBuilder.toString();
                        StringBuilder text = new StringBuilder();
                        text.append(header);
                        text.append("Download Now :  https://play.google.com/store/apps/details?id=");
                        text.append(getPackageName());
                        text.append("\n\n");
                        intent.putExtra("android.intent.extra.TEXT", text.toString());
                        startActivity(Intent.createChooser(intent, "Share Video using"));
                    }
                    return;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
            case R.id.iv_whatsapp:
                NativeAdHelper.animateViewPop(this.iv_whatsapp);
                shareVideoTo(file, "com.whatsapp");
                return;
            default:
                return;
        }
    }

    /**
     * Sends the video straight to one package, with no chooser. packageName is that package, and if
     * it is not installed a toast is shown. The same API 24 split as the "more" button applies.
     */
    public void shareVideoTo(File file, String packageName) {
        // Both branches build the same SEND intent pinned to packageName with a store link as
        // text; they differ only in the Uri scheme and the read-grant flag.
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent = new Intent("android.intent.action.SEND");
            intent.setType("video/*");
            intent.setPackage(packageName);
            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
            StringBuilder sb = new StringBuilder();
            sb.append("Downlaod App :https://play.google.com/store/apps/details?id=");
            sb.append(getPackageName());
            intent.putExtra("android.intent.extra.TEXT", sb.toString());
        } else {
            // Uses the same provider authority as the chooser path, so the same path rules apply.
            Uri uri = FileProvider.getUriForFile(this, "com.priratia.animationeffect.videomaker.fileprovider", file);
            intent = new Intent("android.intent.action.SEND");
            intent.setType("video/*");
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("android.intent.extra.STREAM", uri);
            StringBuilder sb = new StringBuilder();
            sb.append("Downlaod App :https://play.google.com/store/apps/details?id=");
            sb.append(getPackageName());
            intent.putExtra("android.intent.extra.TEXT", sb.toString());
        }
        // With setPackage set, startActivity throws ActivityNotFoundException when no activity in
        // that package accepts the intent, including when the package is absent; the catch turns
        // that into the toast.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "This App is not installed ", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Leave fullscreen playback first
        if (JZVideoPlayer.backPress()) {
            return;
        }
        // Mirrors the back icon: a first visit replaces the task with the dashboard, while a
        // return visit only finishes.
        if (!this.backpressed) {
            startActivity(new Intent(this, DashboardActivity.class));
            finishAffinity();
        }
        // Reached on both branches; on a first visit it runs after finishAffinity.
        finish();
    }

    /**
     * Installed globally by onCreate; it turns each player event into one log line and keeps no
     * state.
     */
    public static class PlayerEventListener implements JZUserAction {
        public PlayerEventListener() {
        }

        @Override
        public void onEvent(int type, Object url, int screen, Object... objects) {
            // Stays empty when the event carries no extra objects, so the log line then shows an
            // empty title.
            Object title = "";
            String message;
            StringBuilder builder;
            // Types 101 and 102 are tested before the switch, and 0 through 12 are matched inside
            // it, each with its own label.
            if (type != 101) {
                if (type != 102) {
                    switch (type) {
                        case 0:
                            builder = StringUtils.newBuilder("ON_CLICK_START_ICON title is : ");
                            if (objects.length == 0) {
                                break;
                            }
                            title = objects[0];
                            break;
                        case 1:
                            builder = StringUtils.newBuilder("ON_CLICK_START_ERROR title is : ");
                            if (objects.length == 0) {
                                break;
                            }
                            title = objects[0];
                            break;
                        case 2:
                            builder = StringUtils.newBuilder("ON_CLICK_START_AUTO_COMPLETE title is : ");
                            if (objects.length == 0) {
                                break;
                            }
                            title = objects[0];
                            break;
                        case 3:
                            builder = StringUtils.newBuilder("ON_CLICK_PAUSE title is : ");
                            if (objects.length == 0) {
                                break;
                            }
                            title = objects[0];
                            break;
                        case 4:
                            builder = StringUtils.newBuilder("ON_CLICK_RESUME title is : ");
                            if (objects.length == 0) {
                                break;
                            }
                            title = objects[0];
                            break;
                        case 5:
                            builder = StringUtils.newBuilder("ON_SEEK_POSITION title is : ");
                            if (objects.length == 0) {
                                break;
                            }
                            title = objects[0];
                            break;
                        case 6:
                            builder = StringUtils.newBuilder("ON_AUTO_COMPLETE title is : ");
                            if (objects.length == 0) {
                                break;
                            }
                            title = objects[0];
                            break;
                        case 7:
                            builder = StringUtils.newBuilder("ON_ENTER_FULLSCREEN title is : ");
                            if (objects.length == 0) {
                                break;
                            }
                            title = objects[0];
                            break;
                        case 8:
                            builder = StringUtils.newBuilder("ON_QUIT_FULLSCREEN title is : ");
                            if (objects.length == 0) {
                                break;
                            }
                            title = objects[0];
                            break;
                        case 9:
                            builder = StringUtils.newBuilder("ON_ENTER_TINYSCREEN title is : ");
                            if (objects.length == 0) {
                                break;
                            }
                            title = objects[0];
                            break;
                        case 10:
                            builder = StringUtils.newBuilder("ON_QUIT_TINYSCREEN title is : ");
                            if (objects.length == 0) {
                                break;
                            }
                            title = objects[0];
                            break;
                        case 11:
                            builder = StringUtils.newBuilder("ON_TOUCH_SCREEN_SEEK_VOLUME title is : ");
                            if (objects.length == 0) {
                                break;
                            }
                            title = objects[0];
                            break;
                        case 12:
                            builder = StringUtils.newBuilder("ON_TOUCH_SCREEN_SEEK_POSITION title is : ");
                            if (objects.length == 0) {
                                break;
                            }
                            title = objects[0];
                            break;
                        default:
                            // Any other type logs only this word and returns early, so builder is
                            // assigned on every path that reaches the final append.
                            message = "unknow";
                            Log.i("USER_EVENT", message);
                            return;
                    }
                } else {
                    builder = StringUtils.newBuilder("ON_CLICK_BLANK title is : ");
                    if (objects.length != 0) {
                        title = objects[0];
                    }
                }
            } else {
                builder = StringUtils.newBuilder("ON_CLICK_START_THUMB title is : ");
                if (objects.length != 0) {
                    title = objects[0];
                }
            }
            // For type 3 with objects {""}, url "/v.mp4" and screen 0, the line is "ON_CLICK_PAUSE
            // title is :  url is : /v.mp4 screen is : 0".
            message = builder.append(title).append(" url is : ").append(url).append(" screen is : ").append(screen).toString();
            Log.i("USER_EVENT", message);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases every player whenever this screen leaves the foreground, including when a share
        // target or the store opens.
        JZVideoPlayer.releaseAllVideos();
    }
}
