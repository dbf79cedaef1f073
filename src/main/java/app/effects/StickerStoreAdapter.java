/*
 * Lists downloadable sticker packs in a RecyclerView with native-ad rows mixed in, and downloads
 * and unzips a pack when its row is tapped, returning the pack name to the calling activity. The
 * constructor builds the row list and starts loading a rewarded video ad. A tap either downloads
 * at once or, when that ad is loaded, first asks the user to watch it. The tap handler and the
 * rewarded-ad callbacks share four flags that decide when the download starts: on close after a
 * reward, or when a load fails. Each download runs createDownloadDialog and then a DownloadTask,
 * which streams to storage, shows percent progress, and on success unzips into the sticker folder
 * and finishes the activity; the downloadActive flag links the cancel button to the running task.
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

import model.StickerItem;

import utils.FileUtils;
import utils.LoadingDialog;
import utils.StorageUtils;

/**
 * Adapter for a sticker list with native-ad rows mixed in. A rewarded ad may be required before a
 * sticker downloads. The adapter listens to its own rewarded video ad, and the boolean flags below
 * carry state between its callbacks.
 */
public class StickerStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RewardedVideoAdListener {
    /**
     * Set by onRewarded and onRewardedVideoCompleted; onRewardedVideoAdClosed starts the download
     * only while it still holds.
     */
    public boolean rewardEarned = false;
    /**
     * Set when the user taps watch before an ad has loaded, so onRewardedVideoAdLoaded can show
     * the ad as soon as it arrives.
     */
    public boolean watchingAd = false;
    /**
     * Set together with the loading dialog in that same case; if the load then fails,
     * onRewardedVideoAdFailedToLoad downloads without an ad.
     */
    public boolean downloadPending = false;
    /**
     * Set after a failed load so the next watch tap skips waiting; a later successful load clears
     * it.
     */
    public boolean readyToDownload = false;
    /**
     * The native-ad holder inside the current download dialog, replaced by each
     * createDownloadDialog call.
     */
    public LinearLayout adContainer;
    /**
     * Display rows: stickers plus placeholder items typed "ad". Every adapter position and
     * selectedIndex index into this list, not into the list passed to the constructor.
     */
    public List<StickerItem> items = new ArrayList<>();
    /**
     * Shared with the running DownloadTask: cleared by the cancel button or a failed download,
     * checked between chunks, and set back to true on onPostExecute's cancel path.
     */
    public boolean downloadActive = true;
    public Activity activity;
    public RewardedVideoAd rewardedVideoAd;
    public LoadingDialog loadingFragment;

    /**
     * The item the next DownloadTask reads; binding overwrites it with each row bound, so the
     * click handler sets it again from the tapped row.
     */
    public StickerItem selectedItem;
    public int selectedIndex;
    /**
     * Comes from the latest createDownloadDialog call, like progressText, and both are handed to
     * the DownloadTask when it is built, so that call must come first.
     */
    public Dialog downloadDialog;
    public TextView progressText;

    public StickerStoreAdapter(Activity activity, List<StickerItem> items) {

        List<StickerItem> rows = new ArrayList<>();
        // With adInterval 4 and 10 stickers, ads go before stickers 4 and 8, giving s0 s1 s2 s3 ad
        // s4 s5 s6 s7 ad s8 s9, which is 12 rows. With 4 or fewer stickers, none included, one ad
        // row goes at the end, so an empty list yields a single ad row.
        if(items.size() > MyApplication.adInterval) {
            for (int index = 0; index < items.size(); index++) {
                // The rows.size() test keeps index 0, where index % n is always 0, from getting a
                // leading ad. adInterval must be above zero whenever this branch runs, since index
                // % 0 throws ArithmeticException.
                if(rows.size() != 0 && index % MyApplication.adInterval == 0) {
                    StickerItem adItem = new StickerItem();
                    adItem.type = "ad";
                    rows.add(adItem);
                }
                rows.add(items.get(index));
            }
        } else {
            rows.addAll(items);
            StickerItem adItem = new StickerItem();
            adItem.type = "ad";
            rows.add(adItem);
        }

        this.items.clear();
        this.items.addAll(rows);

        this.activity = activity;
        // The adapter is its own listener, so every rewarded callback below drives the shared
        // flags; loading starts here so an ad may be ready by the first tap.
        this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.loadAd(MyApplication.rewardedAdId, StringUtils.buildAdRequest());

        // Shown by the watch tap while an ad loads and dismissed when the ad loads or closes;
        // setCancelable(false) keeps the user from closing it.
        loadingFragment = new LoadingDialog();
        loadingFragment.setCancelable(false);
    }

    /**
     * Downloads one sticker file to savePath while showing percent progress in the dialog. When
     * done, it unpacks the zip into the pack's own folder under the sticker root and finishes the
     * activity. The outer downloadActive flag stops it between chunks.
     */
    @SuppressLint("StaticFieldLeak")
    public class DownloadTask extends AsyncTask {
        public String savePath;
        public String fileUrl;
        public TextView progressText;
        /**
         * Expected size in bytes from the item; 0 or less makes the percent use the server's
         * content length instead.
         */
        public int fileSize;
        public Dialog dialog;

        @Override
        public Object doInBackground(Object[] objects) {
            try {
                URL url = new URL(this.fileUrl);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getContentLength gives -1 when the server sends no length. This connection only
                // supplies that number, and the bytes come through a second stream from
                // url.openStream.
                int contentLength = connection.getContentLength();
                InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);
                OutputStream outputStream = new FileOutputStream(this.savePath);
                // Reads at most 1024 bytes per step, and the cancel check and a progress update
                // happen once per chunk.
                byte[] data = new byte[1024];
                long total = 0;
                while (true) {
                    int count = inputStream.read(data);
                    if (count != -1) {
                        // The check comes before write, so a cancelled run stops without writing
                        // the chunk it just read, leaving a partial file that onPostExecute
                        // deletes.
                        if (!StickerStoreAdapter.this.downloadActive) {
                            break;
                        }
                        total += count;
                        // Percent comes from the item's fileSize, or the server's length when that
                        // is 0. 512 of 2048 bytes gives 25. A real size above fileSize gives values
                        // over 100, which onProgressUpdate caps.
                        publishProgress(new String[]{"" + (int) ((100 * total) / (this.fileSize > 0 ? this.fileSize : contentLength))});
                        outputStream.write(data, 0, count);
                    } else {
                        break;
                    }
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            } catch (Exception e) {
                // A failed run ends as a cancelled one does, so its partial file is not unpacked.
                StickerStoreAdapter.this.downloadActive = false;
                Log.e("Error: ", e.getMessage());
            }
            // The result is unused; onPostExecute reads the file and downloadActive instead.
            return null;
        }

        /**
         * fileUrl is the item's downloadUrl and savePath the path checked by resolveInside;
         * progressText and dialog belong to the dialog createDownloadDialog built.
         */
        public DownloadTask(String fileUrl, String savePath, TextView progressText, int fileSize, Dialog dialog) {
            this.savePath = savePath;
            this.fileUrl = fileUrl;
            this.progressText = progressText;
            this.fileSize = fileSize;
            this.dialog = dialog;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog appears only here, so a task that is never executed never shows it.
            this.dialog.show();
        }

        @Override
        public void onPostExecute(Object s) {
            // Success needs both a file at savePath and no cancel or failure during the run.
            if (new File(this.savePath).exists() && StickerStoreAdapter.this.downloadActive) {
                try {
                    String path = StorageUtils.getStickerDir(StickerStoreAdapter.this.activity) + File.separator;
                    // For the name "hearts" the pack lands in <sticker dir>/hearts/. The name is
                    // read from items at this moment, using the row selected when the download
                    // ends.
                    FileUtils.unzip(this.savePath, resolveInside(path, StickerStoreAdapter.this.items.get(StickerStoreAdapter.this.selectedIndex).name) + File.separator);
                    Log.d("DELETED ", " " + new File(this.savePath).delete());
                    this.dialog.dismiss();
                    Intent data = new Intent();
                    data.putExtra("result", StickerStoreAdapter.this.items.get(StickerStoreAdapter.this.selectedIndex).name);
                    // The caller receives the sticker name under "result".
                    StickerStoreAdapter.this.activity.setResult(Activity.RESULT_OK, data);
                    StickerStoreAdapter.this.activity.finish();
                    return;
                } catch (Error | IOException e) {
                    Log.e("IOEXCEPTION: ", e.toString());
                    new File(this.savePath).delete();
                    this.dialog.dismiss();
                    return;
                }
            }
            // Cancelled or failed path: any partial file is deleted and the dialog closed.
            if (!StickerStoreAdapter.this.downloadActive) {
                // Without this reset, every later task would stop at its first chunk.
                StickerStoreAdapter.this.downloadActive = true;
                this.progressText.setText("Downloading Pack...(0%)");
                this.progressText.setText("0 %");
                new File(this.savePath).delete();
                this.dialog.dismiss();
            }
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            // publishProgress passes a one-element String[], so progress[0] holds the percent as
            // text.
            String[] progress = (String[]) values;
            try {
                // Values above 100 show as 100%; a parse failure here is logged and leaves the
                // text as it was.
                if (Integer.parseInt(progress[0]) <= 100) {
                    this.progressText.setText("Downloading Pack..." + "(" + Integer.parseInt(progress[0]) + "%)");
                } else {
                    this.progressText.setText("Downloading Pack..." + "(100%)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("Downloading Progress", "===>>>>" + Integer.parseInt(progress[0]));
        }
    }

    /**
     * Returns base + name after checking that its canonical path lies strictly under base's
     * folder. When base ends with a separator, base + "_" has that folder as parent: for base
     * "/s/" baseDir is "/s", so "hearts" gives "/s/hearts" and passes. "../x" resolves to "/x" and
     * an empty name to "/s" itself, and both throw IOException. Without a trailing separator the
     * check is against base's parent: base "/a/b" with "c" gives "/a/bc", inside "/a". The
     * returned path is the uncanonicalised concatenation.
     */
    private static String resolveInside(String base, String name) throws IOException {
        File baseDir = new File(base + "_").getAbsoluteFile().getParentFile().getCanonicalFile();
        File target = new File(base + name).getCanonicalFile();
        if (!target.getPath().startsWith(baseDir.getPath() + File.separator)) {
            throw new IOException("Invalid sticker name: " + name);
        }
        return base + name;
    }

    /**
     * Registers each asset view with the ad view, then fills it from the ad. A missing body, call
     * to action, price, store, rating or advertiser becomes INVISIBLE and keeps its space, while a
     * missing icon becomes GONE.
     */
    public final void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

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

        // The ad is attached only after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);

        VideoController vc = nativeAd.getVideoController();

        // The attached video callback does nothing on end, and is set only when the ad has video.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                }
            });
        }
        // If the layout lacks ad_nativeTxt, findViewById returns null and the resulting exception
        // is caught and logged.
        try {
            adView.findViewById(R.id.ad_nativeTxt).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * viewType comes from getItemViewType: 0 inflates the ad row, 1 the sticker row, and any other
     * value returns null. Each view is tagged with its holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 0:
                view = StringUtils.inflate(parent,R.layout.google_nativebanner_recycleview,parent,false);
                viewHolder = new AdViewHolder(view);
                view.setTag(viewHolder);
                break;
            case 1:
                view = StringUtils.inflate(parent,R.layout.download_sticker,parent,false);
                viewHolder = new StickerViewHolder(view);
                view.setTag(viewHolder);
                break;
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Log.e("sadshjdkjshdajs", " --- " + (holder instanceof AdViewHolder) + " posss- > " + position);
        if (holder instanceof AdViewHolder) {
            try {
                AdViewHolder viewHolder = (AdViewHolder) holder;
                // NativeAdHelper.nativeAd is one ad shared by every ad row; while it is null the
                // row shows the placeholder text instead.
                if (NativeAdHelper.nativeAd == null) {
                    viewHolder.mainLayout.setVisibility(View.GONE);
                    viewHolder.nativeAdText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mainLayout.setVisibility(View.VISIBLE);
                    viewHolder.nativeAdText.setVisibility(View.GONE);
                    bindNativeAd(NativeAdHelper.nativeAd, viewHolder.adView);
                    NativeAdHelper.showNativeAd(activity, null, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            StickerViewHolder viewHolder = (StickerViewHolder) holder;
            selectedItem = items.get(position);
            Glide.with(activity)
                    .load(selectedItem.imageUrl)
                    .into(viewHolder.thumbnail);
            viewHolder.stickerName.setText(selectedItem.name);
            // position is captured at bind time, so the handler uses that row's index into items,
            // with ad rows counted.
            viewHolder.itemView.setOnClickListener((view) -> {
                selectedIndex = position;
                selectedItem = items.get(selectedIndex);
                // A loaded rewarded ad makes the sticker premium and the user is asked to watch
                // it; with none loaded, the download starts at once.
                if(rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                    Dialog dialog = new Dialog(activity);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent)));
                    // The title bar has to be dropped before setContentView.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.dialog_rander);
                    TextView title = dialog.findViewById(R.id.txtTitle);
                    TextView subTitle = dialog.findViewById(R.id.txtMsg);
                    title.setText("Premium Stickers");
                    subTitle.setText("Please Watch full video ad to use this Sticker");
                    RelativeLayout watchButton = dialog.findViewById(R.id.rl_watch);
                    RelativeLayout cancelButton = dialog.findViewById(R.id.rl_cancel);
                    cancelButton.setOnClickListener(new DialogCancelListener(dialog));
                    // The ad can stop being loaded between opening this dialog and tapping watch,
                    // hence the second isLoaded check.
                    watchButton.setOnClickListener(watchView -> {
                        dialog.dismiss();
                        if (rewardedVideoAd.isLoaded()) {
                            // From here the callbacks take over; onRewardedVideoAdClosed starts
                            // the download once a reward has been earned.
                            rewardedVideoAd.show();
                        } else {
                            watchingAd = true;
                            // Set by onRewardedVideoAdFailedToLoad: an earlier load failed, so
                            // the download goes ahead without an ad.
                            if (readyToDownload) {
                                readyToDownload = false;
                                startDownload();
                            } else {
                                // Waits for the load to end. onRewardedVideoAdFailedToLoad starts
                                // the download if downloadPending is still set, and
                                // onRewardedVideoAdLoaded shows the ad if watchingAd is.
                                loadingFragment.show(activity.getFragmentManager(), "");
                                downloadPending = true;
                            }
                        }
                    });
                    dialog.show();
                } else {
                    startDownload();
                }
            });

        }
    }


    /**
     * No row may have a null type. The comparison ignores case, so "AD" also makes an ad row.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position).type.equalsIgnoreCase("ad")) {
            return 0;//adviewtype
        } else {
            return 1;//normal viewtype item
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView stickerName;

        public StickerViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.effectItem);
            stickerName = view.findViewById(R.id.stickerName);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        public UnifiedNativeAdView adView;
        public TextView nativeAdText;
        public RelativeLayout mainLayout;


        /**
         * The asset views are registered once here and again by bindNativeAd on each bind.
         */
        public AdViewHolder(View view) {
            super(view);
            this.nativeAdText = view.findViewById(R.id.ad_nativeTxt);
            this.mainLayout = view.findViewById(R.id.relMain);
            adView = view.findViewById(R.id.ad_view);

            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);

            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        }
    }

    /**
     * Marks the reward, which onRewardedVideoAdClosed later checks before downloading.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        rewardEarned = true;
        watchingAd = false;
    }

    /**
     * Opening a shown ad clears every flag, so the outcome rests only on reward callbacks that
     * come after it.
     */
    @Override
    public void onRewardedVideoAdOpened() {
        rewardEarned = false;
        watchingAd = false;
        downloadPending = false;
        readyToDownload = false;
    }

    /**
     * A reward counts only if onRewarded or onRewardedVideoCompleted follows the start of
     * playback.
     */
    @Override
    public void onRewardedVideoStarted() {
        rewardEarned = false;
        watchingAd = false;
    }

    /**
     * After leaving the app through the ad, closing starts no download unless a reward callback
     * came later.
     */
    @Override
    public void onRewardedVideoAdLeftApplication() {
        rewardEarned = false;
        watchingAd = false;
        downloadPending = false;
        readyToDownload = false;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // The next ad starts loading before the flags are checked; when it arrives,
        // onRewardedVideoAdLoaded clears rewardEarned.
        rewardedVideoAd.loadAd(MyApplication.rewardedAdId, StringUtils.buildAdRequest());
        watchingAd = false;
        downloadPending = false;
        readyToDownload = false;
        // The download starts only while rewardEarned is still true. onRewardedVideoStarted,
        // onRewardedVideoAdOpened, onRewardedVideoAdLeftApplication, onRewardedVideoAdFailedToLoad
        // and onRewardedVideoAdLoaded all clear it.
        if (rewardEarned) {
            try {
                // isAdded guards against dismissing a loading dialog that was never shown.
                if(loadingFragment != null && loadingFragment.isAdded())
                    loadingFragment.dismiss();
                createDownloadDialog();
                String path = StorageUtils.getStoragePath(activity);
                String title = selectedItem.name;
                NativeAdHelper.showNativeAd(activity, adContainer, true);
                // The same steps as startDownload, run after the reward.
                new DownloadTask(selectedItem.downloadUrl,
                        resolveInside(path, title),
                        progressText,
                        selectedItem.fileSize, downloadDialog).execute(new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        rewardEarned = false;
        watchingAd = false;
        readyToDownload = true;
        // A watch tap is waiting on this load, so the download starts now without an ad.
        if (downloadPending) {
            downloadPending = false;
            try {
                createDownloadDialog();
                String path = StorageUtils.getStoragePath(activity);
                String title = selectedItem.name;
                NativeAdHelper.showNativeAd(activity, adContainer, true);
                new DownloadTask(selectedItem.downloadUrl,
                        resolveInside(path, title),
                        progressText,
                        selectedItem.fileSize, downloadDialog).execute(new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Finishing the video counts as the reward, as onRewarded does.
        rewardEarned = true;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // A fresh ad resets the reward and fallback state, so an earlier failure no longer lets a
        // tap skip the ad.
        rewardEarned = false;
        downloadPending = false;
        readyToDownload = false;
        // Only a watch tap made while no ad was loaded sets watchingAd; the loading dialog closes
        // and the new ad shows at once.
        if (watchingAd) {
            watchingAd = false;
            if (loadingFragment != null && loadingFragment.isAdded())
                loadingFragment.dismiss();
            rewardedVideoAd.show();
        }
    }

    /**
     * Builds a fresh, uncancellable download dialog for the row at selectedIndex and stores its ad
     * container and progress text in fields for the task. It does not show the dialog;
     * DownloadTask.onPreExecute does.
     */
    public final void createDownloadDialog() {
        downloadDialog = new Dialog(this.activity);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.download_dialog_sticker);
        downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        downloadDialog.setCanceledOnTouchOutside(false);
        adContainer = downloadDialog.findViewById(R.id.nativeAdll);
        LottieAnimationView loadingAnimation = downloadDialog.findViewById(R.id.iv_Loading);
        loadingAnimation.setAnimation("loading.json");
        loadingAnimation.playAnimation();
        downloadDialog.setCancelable(false);
        TextView nameText = downloadDialog.findViewById(R.id.tv_effect_name);
        nameText.setText(items.get(selectedIndex).name);
        progressText = downloadDialog.findViewById(R.id.download_progress);
        LinearLayout nativeAdLayout = downloadDialog.findViewById(R.id.nativeAdll);
        NativeAdHelper.showNativeAd(activity, nativeAdLayout, true);
        // Cancel only clears downloadActive and closes the dialog; the task notices at its next
        // chunk, and onPostExecute then deletes the partial file.
        downloadDialog.findViewById(R.id.bt_cancel).setOnClickListener(view -> {
            downloadActive = false;
            downloadDialog.cancel();
        });
    }

    /**
     * Saves to <storage path><sticker name>, with resolveInside rejecting a name that leaves that
     * folder. Any exception, that rejection included, is caught before execute, so the created
     * dialog never shows and nothing downloads.
     */
    public final void startDownload() {
        try {
            createDownloadDialog();
            String path = StorageUtils.getStoragePath(activity);
            String title = selectedItem.name;
            NativeAdHelper.showNativeAd(activity, adContainer, true);
            new DownloadTask(selectedItem.downloadUrl,
                    resolveInside(path, title),
                    progressText,
                    selectedItem.fileSize, downloadDialog).execute(new String[0]);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
