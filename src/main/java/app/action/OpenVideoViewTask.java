package app.action;

import android.content.Intent;

import com.priratia.animationeffect.videomaker.Activity.CreationActivity;
import com.priratia.animationeffect.videomaker.Activity.VideoViewActivity;

import ads.nativead.NativeAdHelper;

import v4.b_2;

/**
 * Opens the saved video at a list position in the video viewer.
 */
public class OpenVideoViewTask extends b_2 {

    public final CreationActivity.VideoAdapter owner;
    public final int position;

    public OpenVideoViewTask(CreationActivity.VideoAdapter adapter, int position) {
        this.owner = adapter;
        this.position = position;
    }

    @Override
    public void a() {
        Intent intent = new Intent(owner.creationActivity.getApplicationContext(), VideoViewActivity.class);
        // position must still be a valid index into videoList when the task runs, or get throws.
        intent.putExtra("filepath", owner.creationActivity.videoList.get(position).path);
        intent.putExtra("backpressed", true);
        owner.creationActivity.startActivity(intent);
        NativeAdHelper.showInterstitialAd(owner.creationActivity, false);
    }

}
