/*
 * Lists downloadable effects with native-ad rows mixed in, and puts a rewarded video ad in front
 * of each download whenever one is loaded. The constructor builds the row list and starts loading
 * the rewarded ad. A tap on an effect records selectedItem and selectedIndex, then either
 * downloads at once or opens a prompt. The rewarded-ad callbacks share four boolean flags with the
 * click handlers to decide when to show the ad, when to wait behind the loading fragment, and when
 * to start a download. Each download runs in a DownloadTask that streams a zip to storage, reports
 * progress in the dialog, unzips it into the theme folder and finishes the activity with the
 * effect name as its result.
 */
package app.effects;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import ads.nativead.NativeAdHelper;

import helper.StringUtils;

import model.EffectItem;

import utils.FileUtils;
import utils.LoadingDialog;
import utils.StorageUtils;

/**
 * The adapter is its own rewarded-ad listener, so the callbacks below read and write the same
 * flags and selectedItem as the click handlers.
 */
public class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RewardedVideoAdListener {
    public Activity activity;
    public ArrayList<EffectItem> items;
    /**
     * Rebuilt by every showDownloadDialog() call; each DownloadTask keeps the instance that was
     * current when it was created.
     */
    public Dialog downloadDialog;
    /**
     * The progress label of the latest download dialog, passed into each new DownloadTask.
     */
    public TextView progressText;
    public RewardedVideoAd rewardedVideoAd;
    /**
     * rewardEarned is set by onRewardedVideoCompleted() and onRewarded() and cleared by the other
     * callbacks. watchingAd marks a tap on "watch" while isLoaded() was false. downloadPending
     * marks that the loading fragment is up with a download waiting. readyToDownload is set by
     * onRewardedVideoAdFailedToLoad(int) and used up by the next tap on "watch".
     */
    public boolean rewardEarned = false, watchingAd = false, downloadPending = false, readyToDownload = false;
    /**
     * Set on every tap and read later by the ad callbacks and by DownloadTask.onPostExecute, which
     * names the unzip folder after this field rather than the task's own item.
     */
    public EffectItem selectedItem;
    /**
     * An index into items, which includes the ad rows; showDownloadDialog() reads the effect name
     * through it, so it must be set before any download starts.
     */
    public int selectedIndex;
    /**
     * The native-ad slot inside the current download dialog, assigned in showDownloadDialog().
     */
    public LinearLayout adContainer;
    /**
     * This flag is shared by every DownloadTask. The cancel button or a failed download clears it,
     * and onPostExecute sets it again after cleaning up.
     */
    public boolean downloadAllowed = true;
    /**
     * Shown while a tap waits for the rewarded ad to load, and dismissed by the load or close
     * callbacks.
     */
    public LoadingDialog loadingFragment;


    /**
     * Copies the given list into items, adding rows whose type is "ad"; the caller's list is not
     * changed.
     */
    public EffectAdapter(Activity activity, List<EffectItem> items) {
        this.activity = activity;

        this.items = new ArrayList<EffectItem>();

        // Insert an ad placeholder every MyApplication.adInterval items, or one at the end of short lists
        if (items.size() > MyApplication.adInterval) {
            for (int i = 0; i < items.size(); i++) {
                // The size check skips a placeholder before the first item; with adInterval 4 and
                // 10 items, placeholders go before source items 4 and 8, giving 12 rows: 0-3, ad,
                // 4-7, ad, 8-9. adInterval must be positive whenever the list is longer than it,
                // or the modulo throws.
                if (this.items.size() != 0 && i % MyApplication.adInterval == 0) {
                    EffectItem adItem = new EffectItem();
                    adItem.type = "ad";
                    this.items.add(adItem);
                }
                this.items.add(items.get(i));
            }
        } else {
            // A list of at most adInterval items, including an empty one, gets a single ad row
            // after its items.
            this.items.addAll(items);
            EffectItem adItem = new EffectItem();
            adItem.type = "ad";
            this.items.add(adItem);
        }

        Log.e("dshjshjs", " --- " + this.items.size());

        // The listener is registered before the first load, so callbacks can arrive at any time
        // after construction.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this.activity);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.loadAd(MyApplication.rewardedAdId, StringUtils.buildAdRequest());
        // This fragment is not cancelable, so only onRewardedVideoAdClosed() and
        // onRewardedVideoAdLoaded() dismiss it.
        loadingFragment = new LoadingDialog();
        loadingFragment.setCancelable(false);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A new ad is requested at once so the next tap can find one loaded, and the flags are
        // cleared so no earlier wait carries over.
        rewardedVideoAd.loadAd(MyApplication.rewardedAdId, StringUtils.buildAdRequest());
        watchingAd = false;
        downloadPending = false;
        readyToDownload = false;

        Log.e("sadhsadjhsad ", " --- " + rewardEarned);
        // The download starts here only if rewardEarned was already set, and selectedItem must hold
        // the last clicked item.
        if (rewardEarned) {
            try {
                // The isAdded() guard is needed because the fragment is only shown when a tap
                // found no ad loaded.
                if (loadingFragment != null && loadingFragment.isAdded()) {
                    loadingFragment.dismiss();
                }

                // The dialog is built first because it sets downloadDialog, progressText and
                // adContainer, which the next lines read.
                showDownloadDialog();
                // resolveInDir throws for a name that leaves the storage folder; the catch then
                // skips the download, and the dialog built above is never shown, since only
                // onPreExecute shows it.
                String tempPath = resolveInDir(StorageUtils.getStoragePath(activity), selectedItem.name);
                NativeAdHelper.showNativeAd(activity, adContainer, true);
                Log.e("dasakdhjsahda", " --- " + tempPath);
                (new DownloadTask(selectedItem.downloadUrl, tempPath, progressText, selectedItem.size, downloadDialog)).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Registers each asset view of adView by id, fills it from the ad or hides it when the ad
     * lacks that asset, and then attaches the ad so the SDK can track it.
     */
    public void populateNativeAd(UnifiedNativeAd nativeAd,
                                 UnifiedNativeAdView adView) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R
                .id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());


        // Missing assets use INVISIBLE so the layout keeps their space; only the icon below uses
        // GONE and collapses.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        // The rating arrives as a Double and RatingBar takes a float.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Hand the populated view the native ad.
        adView.setNativeAd(nativeAd);

        VideoController vc = nativeAd.getVideoController();

        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                }
            });
        }

        // findViewById returns null if this view has no ad_nativeTxt, and the catch keeps that
        // NullPointerException inside this method.
        try {
            adView.findViewById(R.id.ad_nativeTxt).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;

        // View types come from getItemViewType(): 0 for ad rows and 1 for effects; any other value
        // returns null.
        switch (viewType) {
            case 0: {
                view = StringUtils.inflate(parent, R.layout.google_nativebanner_recycleview, parent, false);
                viewHolder = new NativeAdViewHolder(view);
                break;
            }
            case 1: {
                view = StringUtils.inflate(parent, R.layout.download_theme,
                        parent, false);
                viewHolder = new ThemeViewHolder(view);
                break;
            }
            default:
                return null;
        }

        // The holder is also kept as the view's tag.
        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Log.e("sadshjdkjshdajs", " --- " + (holder instanceof NativeAdViewHolder) + " posss- > " + position);
        // Ad rows show a text placeholder until NativeAdHelper.nativeAd holds an ad, then bind
        // that one shared ad into the row.
        if (holder instanceof NativeAdViewHolder) {
            try {
                NativeAdViewHolder adViewHolder = (NativeAdViewHolder) holder;
                if (NativeAdHelper.nativeAd == null) {
                    adViewHolder.adRelativeLayout.setVisibility(View.GONE);
                    adViewHolder.nativeAdText.setVisibility(View.VISIBLE);
                } else {
                    adViewHolder.adRelativeLayout.setVisibility(View.VISIBLE);
                    adViewHolder.nativeAdText.setVisibility(View.GONE);
                    populateNativeAd(NativeAdHelper.nativeAd, adViewHolder.nativeAdView);
                    NativeAdHelper.showNativeAd(activity, null, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ThemeViewHolder themeHolder = (ThemeViewHolder) holder;
            // The item is read at bind time and captured by the listener, so a tap uses this row's
            // item even after other rows rebind.
            final EffectItem item = items.get(position);
            Glide.with(activity).load(item.thumbnailUrl).into(themeHolder.thumbnail);
            themeHolder.themeName.setText(item.name);
            themeHolder.itemView.setOnClickListener(v -> {
                // position counts ad rows too, which matches how showDownloadDialog() indexes
                // items.
                this.selectedIndex = position;
                this.selectedItem = item;
                // With no ad manager, or when isLoaded() is false, the item downloads at once with
                // no prompt.
                if (rewardedVideoAd == null || !rewardedVideoAd.isLoaded()) {
                    startDownload(this.selectedItem);
                    return;
                }
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_rander);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(false);
                // Neither back nor an outside touch closes the prompt; only its two buttons do.
                dialog.setCancelable(false);

                RelativeLayout cancelButton = dialog.findViewById(R.id.rl_cancel);
                TextView txtTitle = dialog.findViewById(R.id.txtTitle);
                TextView txtMsg = dialog.findViewById(R.id.txtMsg);

                txtTitle.setText("Premium Effects");
                txtMsg.setText("Please Watch full video ad to use this Effects");

                cancelButton.setOnClickListener(cancelView -> dialog.dismiss());

                RelativeLayout watchButton = dialog.findViewById(R.id.rl_watch);
                watchButton.setOnClickListener(watchView -> {
                    dialog.dismiss();
                    // isLoaded() is checked again on tap because the ad state may have changed while
                    // the dialog was open.
                    if (rewardedVideoAd.isLoaded()) {
                        rewardedVideoAd.show();
                    } else {
                        // watchingAd tells onRewardedVideoAdLoaded() to dismiss the loading
                        // fragment and show the ad as soon as it arrives.
                        watchingAd = true;
                        // readyToDownload is cleared before downloading, so one failed load lets one
                        // download through.
                        if (readyToDownload) {
                            readyToDownload = false;
                            startDownload(item);
                        } else {
                            // downloadPending lets onRewardedVideoAdFailedToLoad() start the
                            // download if this wait ends in a failed load.
                            loadingFragment.show(activity.getFragmentManager(), "");
                            downloadPending = true;
                        }
                    }
                });
                dialog.show();
            });
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the constructor's placeholders have type "ad", matched without regard to case;
        // every item must have a non-null type or this call throws.
        if (items.get(position).type.equalsIgnoreCase("ad")) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Setting rewardEarned here lets the later close callback start the download.
        rewardEarned = true;
        watchingAd = false;
        downloadPending = false;
        readyToDownload = false;
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // Opening clears rewardEarned, so a reward from an earlier showing cannot start a download
        // for this one.
        rewardEarned = false;
        watchingAd = false;
        downloadPending = false;
        readyToDownload = false;
    }

    @Override
    public void onRewarded(RewardItem reward) {
        rewardEarned = true;
        watchingAd = false;
    }

    @Override
    public void onRewardedVideoStarted() {
        rewardEarned = false;
        watchingAd = false;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // A load that arrives while a tap is waiting shows the ad at once; otherwise the ad stays
        // loaded for the next tap.
        rewardEarned = false;
        downloadPending = false;
        readyToDownload = false;

        if (watchingAd) {
            watchingAd = false;
            if (loadingFragment != null && loadingFragment.isAdded()) {
                loadingFragment.dismiss();
            }

            rewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        rewardEarned = false;
        watchingAd = false;
        // readyToDownload lets the next "watch" tap download directly instead of waiting again for
        // an ad that failed.
        readyToDownload = true;

        // downloadPending is cleared before the download starts, so a pending download runs only
        // once.
        if (downloadPending) {
            downloadPending = false;
            try {
                showDownloadDialog();
                // Same order as the close callback: the dialog first, then the checked path, then
                // the task.
                String tempPath = resolveInDir(StorageUtils.getStoragePath(activity), selectedItem.name);
                NativeAdHelper.showNativeAd(activity, adContainer, true);
                (new DownloadTask(selectedItem.downloadUrl, tempPath, progressText, selectedItem.size, downloadDialog)).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        // Leaving the app through the ad clears every flag, so no download or wait is started by
        // this showing.
        rewardEarned = false;
        watchingAd = false;
        downloadPending = false;
        readyToDownload = false;
    }

    /**
     * Builds a new dialog that neither back nor an outside touch can close, and stores its
     * progress label and ad slot in fields. It does not show the dialog; DownloadTask.onPreExecute
     * does that.
     */
    public void showDownloadDialog() {
        Log.e("dasjdlksajdka", " --- showing download dialog");
        downloadDialog = new Dialog(activity);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.download_dialog);
        downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setCancelable(false);

        adContainer = downloadDialog.findViewById(R.id.nativeAdll);
        LottieAnimationView lottieAnimationView = downloadDialog.findViewById(R.id.iv_Loading);
        lottieAnimationView.setAnimation("loading.json");
        lottieAnimationView.playAnimation();

        // This is the same view as adContainer, since both come from R.id.nativeAdll.
        LinearLayout nativeAdLayout = downloadDialog.findViewById(R.id.nativeAdll);
        NativeAdHelper.showNativeAd(this.activity, nativeAdLayout, true);

        TextView nameText = downloadDialog.findViewById(R.id.tv_effect_name);
        // The name comes from selectedIndex, not from the item being downloaded, so both must
        // refer to the same row.
        nameText.setText(items.get(selectedIndex).name);

        progressText = downloadDialog.findViewById(R.id.download_progress);
        View cancelButton = downloadDialog.findViewById(R.id.bt_cancel);

        // Clearing downloadAllowed stops the task's loop at its next read; onPostExecute then
        // deletes the partial file and sets the flag again.
        cancelButton.setOnClickListener(view -> {
            downloadAllowed = false;
            downloadDialog.cancel();
        });
    }

    /**
     * The same sequence as the ad callbacks, but for an explicit item. Any exception, including a
     * rejected name from resolveInDir, is logged and no task starts.
     */
    public final void startDownload(EffectItem item) {
        try {
            showDownloadDialog();
            String tempPath = resolveInDir(StorageUtils.getStoragePath(activity), item.name);
            Log.e("sadhsakjdhja", " --- " + tempPath);
            NativeAdHelper.showNativeAd(activity, adContainer, true);
            (new DownloadTask(item.downloadUrl, tempPath, progressText, item.size, downloadDialog)).execute();
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }


    /**
     * Async Task to download file from URL
     **/

    @SuppressLint("StaticFieldLeak")
    public class DownloadTask extends AsyncTask<String, String, String> {
        /**
         * The item's expected size, used as the divisor for the percentage when positive;
         * otherwise the server's content length is used.
         */
        public int fileSize;
        public String filePath;
        public String fileUrl;
        public TextView progressLabel;
        public Dialog progressDialog;


        /**
         * The label and dialog are passed in, so the task keeps the ones built for it even if
         * another dialog replaces the fields.
         */
        public DownloadTask(String fileUrl, String filePath, TextView progressLabel, int fileSize, Dialog progressDialog) {
            this.filePath = filePath;
            this.fileUrl = fileUrl;
            this.progressLabel = progressLabel;
            this.fileSize = fileSize;
            this.progressDialog = progressDialog;
            Log.e("sadhsakjdhja", " --- " + this.filePath);
        }

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The only place the download dialog is shown.
            progressDialog.show();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        public String doInBackground(String... params) {
            int count;
            try {
                // The URL is opened twice: once through connect() to read the content length, and
                // again through openStream() for the bytes.
                URL url = new URL(fileUrl);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int lengthOfFile = connection.getContentLength();


                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);


                // Output stream to write file
                OutputStream output = new FileOutputStream(filePath);

                // Bytes are read in 1 KB chunks through the 8 KB buffered stream.
                byte[] data = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {

                    // The flag is checked after each read, so a cancel drops at most the chunk
                    // just read and leaves a partial file for onPostExecute to delete.
                    if (!downloadAllowed) {
                        break;
                    }
                    // total is a long, so total * 100 does not overflow on large files. With
                    // fileSize 0, a content length of 2,000,000 and 500,000 bytes read, the
                    // percentage is 25. If both sizes are 0 the division throws and the catch
                    // treats it as a failed download.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / (fileSize > 0 ? fileSize : lengthOfFile)));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // A failed download ends as a cancelled one does, so its partial file is not
                // unpacked.
                downloadAllowed = false;
                Log.e("Error: ", e.getMessage());
            }

            // The result is always null; onPostExecute decides success from the file's existence
            // and downloadAllowed.
            return null;
        }

        /**
         * Updating progress label
         */
        @Override
        public void onProgressUpdate(String... progress) {
            // setting progress percentage
            try {
                // A percentage above 100, which occurs when the size used is smaller than the real
                // file, is shown as 100%.
                if (Integer.parseInt(progress[0]) <= 100) {
                    progressLabel.setText("Download Effect...(" + Integer.parseInt(progress[0]) + "%)");
                } else {
                    progressLabel.setText("Download Effect...(100%)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This parse sits outside the try, so a non-numeric value would throw here.
            Log.d("Downloading Progress", "===>>>>" + Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         * Dismiss the progress dialog after the file was downloaded
         **/
        @Override
        public void onPostExecute(String result) {
            File file = new File(filePath);
            // Success needs both a file on disk and a flag still set, meaning no cancel and no
            // failure.
            if (file.exists() && downloadAllowed) {
                try {
                    // With a theme folder "/x/themes" and a name "fire", the target is
                    // "/x/themes/fire/"; a name such as "../a" resolves outside it and throws
                    // IOException, handled below.
                    String destinationPath = resolveInDir(StorageUtils.getThemeDir(activity) + File.separator, selectedItem.name) + File.separator;
                    FileUtils.unzip(filePath, destinationPath);

                    // The zip is removed once unpacked; the result is only logged.
                    boolean deleted = file.delete();
                    Log.d("DELETED ", " " + deleted);

                    progressDialog.dismiss();

                    // Returns the effect name to the calling activity and closes this screen.
                    Intent intent = new Intent();
                    intent.putExtra("result", selectedItem.name);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } catch (Error e) {
                    Log.e("IOEXCEPTION: ", e.toString());
                } catch (IOException e) {
                    Log.e("IOEXCEPTION: ", e.toString());
                    file.delete();
                    progressDialog.dismiss();
                }
            } else {
                // Cancelled or failed: any partial file is deleted and the dialog closed.
                downloadAllowed = true;
                progressLabel.setText("Download Effect...(0%)");
                progressLabel.setText("0 %");
                file.delete();
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Holds the thumbnail that Glide loads and the effect name label for one effect row.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView themeName;

        public ThemeViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.effectItem);
            themeName = view.findViewById(R.id.themeName);
        }
    }

    public class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public TextView nativeAdText;
        public RelativeLayout adRelativeLayout;
        public UnifiedNativeAdView nativeAdView;

        /**
         * Registers the asset views once at creation; populateNativeAd registers them again on
         * every bind.
         */
        public NativeAdViewHolder(View view) {
            super(view);
            nativeAdText = view.findViewById(R.id.ad_nativeTxt);
            adRelativeLayout = view.findViewById(R.id.relMain);
            nativeAdView = view.findViewById(R.id.ad_view);


            nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));

            // Register the view used for each individual asset.
            nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
            nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
            nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
            nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_app_icon));
            nativeAdView.setPriceView(nativeAdView.findViewById(R.id.ad_price));
            nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
            nativeAdView.setStoreView(nativeAdView.findViewById(R.id.ad_store));
            nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));
        }
    }

    /**
     * Joins baseDir and name by plain concatenation, compares canonical paths, so ".." and links
     * are resolved, and throws IOException unless the result lies strictly inside baseDir. The
     * returned path is the plain join, not the canonical one. A base without a trailing separator
     * fails: "/x/themes" plus "fire" gives "/x/themesfire", which does not start with
     * "/x/themes/".
     */
    private static String resolveInDir(String baseDir, String name) throws IOException {
        String basePath = new File(baseDir).getCanonicalPath();
        String targetPath = new File(baseDir + name).getCanonicalPath();
        // The trailing separator keeps "/x/themes2" from counting as inside "/x/themes"; a name
        // that resolves to the base itself is rejected as well.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.startsWith(prefix)) {
            throw new IOException("Invalid effect name: " + name);
        }
        return baseDir + name;
    }
}
