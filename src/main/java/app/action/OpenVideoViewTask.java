/*
 * After the ad close callback fires, this opens the video viewer for the video at position in the
 * creation screen's list. It passes that video's path as "filepath" and true as "backpressed",
 * then calls the interstitial helper with false.
 */
package app.action;

import android.content.Intent;

import com.priratia.animationeffect.videomaker.Activity.CreationActivity;
import com.priratia.animationeffect.videomaker.Activity.VideoViewActivity;

import ads.callback.AdCloseCallback;
import ads.nativead.NativeAdHelper;

public class OpenVideoViewTask extends AdCloseCallback {

    public final CreationActivity.VideoAdapter adapter;
    public final int position;

    public OpenVideoViewTask(CreationActivity.VideoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onAdClosed() {
        Intent intent = new Intent(adapter.creationActivity.getApplicationContext(), VideoViewActivity.class);
        // position must still be a valid index into videoList when the callback runs, or get
        // throws.
        intent.putExtra("filepath", adapter.creationActivity.videoList.get(position).path);
        intent.putExtra("backpressed", true);
        adapter.creationActivity.startActivity(intent);
        NativeAdHelper.showInterstitialAd(adapter.creationActivity, false);
    }

}
