/*
 * Runs the app's home screen: it starts ad loads, clears leftover working files, then reads stored
 * update settings to choose which of the main, new-update or hard-update layouts is visible, or to
 * show an optional update dialog over the main layout. Tile taps either show an interstitial first
 * or navigate at once. When an ad shows, a task object set as the shared
 * MyApplication.interstitialAd listener carries the navigation on afterwards, and onResume clears
 * that listener again. The static StorageUtils.showUpdateCheck flag is cleared once an update
 * prompt is chosen, so later creations skip the update branch while it stays false.
 */
package com.priratia.animationeffect.videomaker.Activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priratia.animationeffect.videomaker.ExitActivity1;
import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import ads.nativead.NativeAdHelper;
import app.action.DashboardOpenTask;
import app.action.OpenSelectOptionTask;

import helper.StringUtils;
import util.AdLoader;
import util.PrefsStore;
import utils.AppStorage;
import utils.StorageUtils;

public class DashboardActivity extends AppCompatActivity {

    /**
     * Set by the first back press and reset by a delayed task 2000 ms later, so only a second
     * press inside that window exits.
     */
    public boolean exitPending = false;
    public Context context;
    public RelativeLayout slideshowLayout;
    public RelativeLayout creationLayout;
    public LinearLayout rateLayout;
    public LinearLayout shareLayout;
    public RelativeLayout startLayout;
    public AdLoader adLoader;
    public PrefsStore prefs;
    public RelativeLayout mainLayout, newUpdateLayout, hardUpdateLayout;
    /**
     * Both are parsed from preference strings; updateType picks which update screen, if any, is
     * shown.
     */
    public int latestVersionCode, updateType;
    public String updateUrl, updateMessage;

    @Override
    public void onBackPressed() {
        // While SplashActivity.updateAvailable is true, back always opens ExitActivity1 with
        // isFromMoreApps false and the double-press exit logic is never reached.
        if (SplashActivity.updateAvailable) {
            Intent intent = new Intent(DashboardActivity.this, ExitActivity1.class);
            intent.putExtra("isFromMoreApps", false);
            startActivity(intent);
            return;
        }
        if (this.exitPending) {
            ExitHelper.exitApp();
            return;
        }
        this.exitPending = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // Example: a press at 0 s sets the flag, a press at 1.5 s exits, but a press at 2.5 s
        // finds the flag reset and shows the toast again.
        new Handler().postDelayed(() -> exitPending = false, 2000);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launcher2);
        NativeAdHelper.showInterstitialAd(this, false);
        // The app working directory is handed to AppStorage.delete on every creation of this
        // screen, so files from an earlier session do not carry over.
        File workDir = new File(AppStorage.appDirectory.getAbsolutePath());
        if (workDir.exists()) {
            AppStorage.delete(workDir);
        }
        this.slideshowLayout = findViewById(R.id.rl_slideshow);
        this.creationLayout = findViewById(R.id.lv_creation);
        this.rateLayout = findViewById(R.id.lv_rateas);
        this.shareLayout = findViewById(R.id.lv_shareapp);
        LinearLayout bannerContainer = findViewById(R.id.adView);
        NativeAdHelper.loadBannerAd(this, bannerContainer);
        this.context = this;

        this.adLoader = new AdLoader(this);
        // An interstitial that is already loaded is shown now; otherwise a fresh request is
        // started on the shared interstitial so one may be ready for a later tap.
        if (this.adLoader.isLoaded()) {
            this.adLoader.show();
        } else {
            MyApplication.interstitialAd.loadAd(StringUtils.buildAdRequest());
        }
        NativeAdHelper.showNativeAd(this, null, true);
        this.startLayout = findViewById(R.id.start);
        RelativeLayout videosTile = findViewById(R.id.creation);
        RelativeLayout rateTile = findViewById(R.id.rate);
        RelativeLayout shareTile = findViewById(R.id.share);
        LinearLayout moreAppsLayout = findViewById(R.id.lv_moreapps);
        moreAppsLayout.setOnClickListener(view -> {
            Intent intent = new Intent(DashboardActivity.this, ExitActivity1.class);
            intent.putExtra("isFromMoreApps", true);

            startActivity(intent);
        });
        shareTile.setOnClickListener(view -> {
            String shareText = "Downlaod App : https://play.google.com/store/apps/details?id=" + getPackageName();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(intent, "Share Using"));
        });
        rateTile.setOnClickListener(view -> {
            Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent("android.intent.action.VIEW", marketUri);
            // NO_HISTORY keeps the store page off the back stack, and NEW_DOCUMENT with
            // MULTIPLE_TASK open it in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException unused) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });
        prefs = new PrefsStore(context);
        mainLayout = findViewById(R.id.rl_mainlayout);
        newUpdateLayout = findViewById(R.id.rl_newApp_apdate);
        hardUpdateLayout = findViewById(R.id.rl_hard_apdate);
        // Stays 0 if the package lookup fails, so any stored latest version above 0 counts as
        // newer.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The update branch runs only when the stored flag equals "true", ignoring case; any other
        // value, including the empty default, just shows the main layout.
        if (prefs.preferences.getString(prefs.flagKey, "") != null) {
            if (prefs.preferences.getString(prefs.flagKey, "").equalsIgnoreCase("true")) {
                Log.e("SAdasdhjksa", " --> " + prefs.preferences.getString(prefs.versionCodeKey, ""));
                // When the flag is "true", the version code and status entries must hold integer
                // strings; an empty or non-numeric value makes parseInt throw
                // NumberFormatException.
                latestVersionCode = Integer.parseInt(prefs.preferences.getString(prefs.versionCodeKey, ""));
                updateType = Integer.parseInt(prefs.preferences.getString(prefs.statusKey, ""));
                if (prefs.preferences.getString(prefs.urlKey, "") != null) {
                    updateUrl = prefs.preferences.getString(prefs.urlKey, "");
                }
                if (prefs.preferences.getString(prefs.messageKey, "") != null) {
                    updateMessage = prefs.preferences.getString(prefs.messageKey, "");
                }
                Log.e("onCreatespider: ", latestVersionCode + "");
                // Example: installed 10, stored latest 12, flag still true, so the prompt is
                // chosen and the flag is cleared. An updateType outside 1 to 3 then changes no
                // visibility here, leaving each layout as inflated.
                if (versionCode < latestVersionCode && StorageUtils.showUpdateCheck) {
                    StorageUtils.showUpdateCheck = false;
                    // 1: new-update screen, 2: hard-update screen, 3: optional update dialog
                    if (updateType == 1) {
                        // Type 1 hides the main and hard-update layouts, so only this screen is
                        // left; its button opens updateUrl with ACTION_VIEW.
                        newUpdateLayout.setVisibility(View.VISIBLE);
                        LinearLayout updateButton = findViewById(R.id.ll_bottom_new_update);
                        TextView messageView = findViewById(R.id.tv_bottom_new_update);
                        messageView.setText(updateMessage);
                        updateButton.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl))));
                        hardUpdateLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.GONE);

                    } else if (updateType == 2) {
                        // Type 2 works the same way with the hard-update layout; the main layout
                        // is hidden and no other path back to it is set here.
                        hardUpdateLayout.setVisibility(View.VISIBLE);
                        LinearLayout updateButton = findViewById(R.id.ll_bottom_hard_update);
                        TextView messageView = findViewById(R.id.tv_bottom_hard_update);
                        messageView.setText(updateMessage);
                        updateButton.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl))));
                        newUpdateLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.GONE);


                    } else if (updateType == 3) {
                        hardUpdateLayout.setVisibility(View.GONE);
                        newUpdateLayout.setVisibility(View.GONE);
                        // The optional dialog appears only if the user has not chosen
                        // dont-show-again and NativeAdHelper reports a network connection.
                        if (!prefs.preferences.getBoolean(prefs.dontShowAgainKey, false) && NativeAdHelper.isNetworkAvailable(this)) {
                            final Dialog dialog = new Dialog(this);
                            dialog.setContentView(R.layout.dialog_optional_upadate);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            TextView dontShowAgain = dialog.findViewById(R.id.tv_dontshowagain);
                            LinearLayout cancelButton = dialog.findViewById(R.id.tv_cancel);
                            LinearLayout updateButton = dialog.findViewById(R.id.tv_rate_update);

                            TextView messageView = dialog.findViewById(R.id.tv_rate_text_optional);
                            messageView.setText(updateMessage);
                            dialog.show();

                            dontShowAgain.setOnClickListener(view -> {
                                // Stores the choice, so the type-3 dialog stays hidden on later
                                // launches until the flag is reset.
                                prefs.setDontShowAgain(true);
                                dialog.dismiss();
                            });
                            cancelButton.setOnClickListener(view -> dialog.dismiss());
                            updateButton.setOnClickListener(view -> {
                                dialog.dismiss();
                                // Updating also stores dont-show-again, so the dialog does not
                                // return after the user has gone to the update page.
                                prefs.setDontShowAgain(true);
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                            });
                        }
                        // For type 3 the main layout stays usable behind the dialog, or on its own
                        // when the dialog is skipped.
                        hardUpdateLayout.setVisibility(View.GONE);
                        newUpdateLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Once the installed version matches the stored latest, the dont-show-again
                    // choice is reset, so a later optional update can prompt again.
                    if (versionCode == latestVersionCode) {
                        prefs.setDontShowAgain(false);
                    }
                    mainLayout.setVisibility(View.VISIBLE);
                }
            } else {
                mainLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mainLayout.setVisibility(View.VISIBLE);
        }

        // Deletes the entries of the .SelectedImage folder under the root directory; listFiles
        // returns null on an I/O error, which the null check skips.
        File selectedImageDir = new File(AppStorage.rootDirectory, ".SelectedImage");
        if (selectedImageDir.exists()) {
            File[] selectedImages = selectedImageDir.listFiles();
            if (selectedImages != null) {
                for (File image : selectedImages) {
                    image.delete();
                }
            }
        }
        // With a loaded ad, showing it is the whole action. Otherwise the shared listener is
        // cleared and the user goes to SkipActivity while an update is available, or to
        // SelectOptionActivity otherwise.
        this.startLayout.setOnClickListener(view -> {
            if (adLoader.isLoaded()) {
                adLoader.show();
            } else {
                MyApplication.adShowing = false;
                MyApplication.interstitialAd.setAdListener(null);
                if (SplashActivity.updateAvailable)
                    startActivity(new Intent(DashboardActivity.this, SkipActivity.class));
                else {
                    NativeAdHelper.animateViewPop(startLayout);
                    startActivity(new Intent(DashboardActivity.this, SelectOptionActivity.class));
                }
            }
        });
        // Three-way order: the AdLoader ad first, then NativeAdHelper's interstitial with a
        // DashboardOpenTask listener to continue after it, and only when neither shows does
        // openCreation run directly.
        videosTile.setOnClickListener(view -> {
            if (adLoader.isLoaded()) {
                adLoader.show();
            } else if (NativeAdHelper.showInterstitialAd(DashboardActivity.this, true)) {
                MyApplication.interstitialAd.setAdListener(new DashboardOpenTask(this));
            } else {
                openCreation();
            }
        });
        // Unlike the other tiles, this one skips the AdLoader check and goes straight to the
        // NativeAdHelper interstitial, with OpenSelectOptionTask as the follow-up.
        this.slideshowLayout.setOnClickListener(view -> {
            NativeAdHelper.animateViewPop(slideshowLayout);
            if (NativeAdHelper.showInterstitialAd(DashboardActivity.this, true)) {
                MyApplication.interstitialAd.setAdListener(new OpenSelectOptionTask(this));
            } else {
                startActivity(new Intent(DashboardActivity.this, SelectOptionActivity.class));
            }
        });
        // Same order and task as the creation tile.
        this.creationLayout.setOnClickListener(view -> {
            NativeAdHelper.animateViewPop(creationLayout);
            if (adLoader.isLoaded()) {
                adLoader.show();
            } else if (NativeAdHelper.showInterstitialAd(DashboardActivity.this, true)) {
                MyApplication.interstitialAd.setAdListener(new DashboardOpenTask(this));
            } else {
                openCreation();
            }
        });
        // Same market-then-web fallback as the rate tile above, plus the pop animation.
        this.rateLayout.setOnClickListener(view -> {
            NativeAdHelper.animateViewPop(rateLayout);
            Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent("android.intent.action.VIEW", marketUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException unused) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });
        // Same share intent as the share tile above, sent through a chooser titled "Share Using".
        this.shareLayout.setOnClickListener(view -> {
            NativeAdHelper.animateViewPop(shareLayout);
            String shareText = "Downlaod App : https://play.google.com/store/apps/details?id=" + getPackageName();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(intent, "Share Using"));
        });
    }

    /**
     * Static entry point that opens the creations screen on the given instance by delegating to
     * openCreation.
     */
    public static void startCreation(DashboardActivity activity) {
        activity.openCreation();
    }

    public final void openCreation() {
        this.startActivity(new Intent(DashboardActivity.this, CreationActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops any follow-up task a tile tap attached to the shared interstitial, so coming back
        // to this screen starts with no listener set.
        MyApplication.interstitialAd.setAdListener(null);
    }
}
