/*
 * Click handler on the skip screen that opens the ad item's url with a VIEW intent, so the system
 * picks the app that shows it.
 */
package app.action;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.priratia.animationeffect.videomaker.Activity.SkipActivity;

import helper.StringUtils;

import model.AdItem;

public class LinkClickListener implements View.OnClickListener {

    public final SkipActivity activity;
    public final AdItem adItem;

    public LinkClickListener(SkipActivity skipActivity, AdItem adItem) {
        this.activity = skipActivity;
        this.adItem = adItem;
    }

    @Override
    public void onClick(View view) {
        // Any exception, such as no app able to handle the link, is logged and dropped, so a bad
        // url does not crash the click.
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(adItem.url)));
        } catch (Exception e) {
            Log.e("============>>>>>>>>", StringUtils.newBuilder("111111").append(e.getMessage()).toString());
            e.printStackTrace();
        }
    }

}
