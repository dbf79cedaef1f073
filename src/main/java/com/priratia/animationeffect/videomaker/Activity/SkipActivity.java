/*
 * Promotion screen shown before the main menu. It features other apps from
 * MyApplication.moreAppsList, which SplashActivity.fetchUpdateInfo fills. One app is shown large
 * at the top and the rest appear in a grid through AdAppAdapter. Tapping the top app goes through
 * LinkClickListener, and tapping a grid entry opens its URL. The skip button shows a loaded
 * interstitial and opens SelectOptionActivity once it closes. With no loaded ad, it starts loading
 * a new one and opens SelectOptionActivity at once.
 */
package com.priratia.animationeffect.videomaker.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Random;

import model.AdItem;

import app.action.LinkClickListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import helper.StringUtils;

public class SkipActivity extends AppCompatActivity {



    public RelativeLayout adContainerOne, adContainerTwo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skip);

        adContainerOne = (RelativeLayout) findViewById(R.id.rel_ad1);
        adContainerTwo = (RelativeLayout) findViewById(R.id.rel_ad2);

        // With an empty list, the promotion views are not filled and only the skip button is
        // wired.
        if (MyApplication.moreAppsList.size() != 0) {
            adContainerOne.setVisibility(View.VISIBLE);
            adContainerTwo.setVisibility(View.VISIBLE);
            int featuredIndex;
            // The featured app is chosen at random from the first three only when more than three
            // exist. For example, 5 apps give an index of 0, 1 or 2, while 3 apps always give 0.
            if (MyApplication.moreAppsList.size() > 3) {
                featuredIndex = new Random().nextInt(3);
            } else {
                featuredIndex = 0;
            }

            final AdItem featuredApp = MyApplication.moreAppsList.get(featuredIndex);

            ArrayList<AdItem> apps = (ArrayList<AdItem>) MyApplication.moreAppsList;
            ArrayList<AdItem> gridApps = new ArrayList<AdItem>();
            // Copies every app except the featured one, so it is not repeated in the grid. For
            // example, with 5 apps and a featured index of 1, the grid gets indices 0, 2, 3 and 4.
            for (int i = 0; i < apps.size(); i++) {
                if (i != featuredIndex) {
                    try {
                        gridApps.add(apps.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            AdAppAdapter adapter = new AdAppAdapter(getApplicationContext(), gridApps);
            GridView gridview = (GridView) findViewById(R.id.gridview);
            gridview.setAdapter(adapter);

            RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.lv_root);
            ImageView logoView = (ImageView) findViewById(R.id.app_logo);
            TextView nameView = (TextView) findViewById(R.id.tv_appname);
            TextView descriptionView = findViewById(R.id.tv_discription);
            try {
                // Any failure while filling the featured views is logged and the rest of onCreate
                // continues; the inner try keeps a click-listener failure from hiding the text
                // already set.
                Glide.with(getApplicationContext()).load(featuredApp.logo).into(logoView);
                nameView.setText(featuredApp.name);
                descriptionView.setText(featuredApp.description);

                try {
                    rootLayout.setOnClickListener(new LinkClickListener(this, featuredApp));
                } catch (Exception e) {
                    Log.e("============>>>>>>>>", "2222222" + e.getMessage());
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e("============>>>>>>>>", "33333333" + e.getMessage());
                e.printStackTrace();
            }
        }


        Button skipButton = (Button) findViewById(R.id.btnSkip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The ad is shown only if it has finished loading. The listener navigates after
                // the ad closes and starts loading a fresh ad for the next skip.
                if (MyApplication.interstitialAd != null && MyApplication.interstitialAd.isLoaded()) {
                    MyApplication.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // A load failure reported to this listener also moves on to the menu,
                            // so the user is not left on this screen.
                            startActivity(new Intent(SkipActivity.this, SelectOptionActivity.class));
                        }

                        @Override
                        public void onAdOpened() {

                        }

                        @Override
                        public void onAdLoaded() {
                            Log.e("onAdLoaded: ", "Admopb ad ;load");
                        }

                        @Override
                        public void onAdClicked() {

                        }

                        @Override
                        public void onAdLeftApplication() {

                        }

                        @Override
                        public void onAdClosed() {
                            MyApplication.interstitialAd.loadAd(StringUtils.buildAdRequest());
                            startActivity(new Intent(SkipActivity.this, SelectOptionActivity.class));
                        }
                    });
                    MyApplication.interstitialAd.show();
                } else {
                    // No ready ad: a new interstitial is created and its load started for later
                    // use, and navigation happens immediately without waiting for it.
                    MyApplication.interstitialAd = new InterstitialAd(getApplicationContext());
                    MyApplication.interstitialAd.setAdUnitId(MyApplication.interstitialAdUnitId);
                    MyApplication.interstitialAd.loadAd(StringUtils.buildAdRequest());
                    startActivity(new Intent(SkipActivity.this, SelectOptionActivity.class));
                }
            }
        });

    }

    /**
     * Grid adapter over its own adItems list. The list is not passed to the ArrayAdapter
     * constructor, so getCount is overridden to take the size from adItems, and getView reads rows
     * from it.
     */
    public class AdAppAdapter extends ArrayAdapter<AdItem> {
        public ArrayList<AdItem> adItems = new ArrayList<AdItem>();
        public Context context;


        public AdAppAdapter(Context context, ArrayList<AdItem> items) {
            super(context, R.layout.adepter_exit);

            this.context = context;
            this.adItems = items;
        }


        @Override
        public int getCount() {
            return adItems.size();
        }

        /**
         * Caches the row's title and icon views in the view tag, so recycled rows skip
         * findViewById.
         */
        public class ViewHolder {
            public TextView titleView;
            public ImageView iconView;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            ViewHolder holder;
            View view = convertView;
            // A null convertView means a new row: it is inflated and tagged with a fresh holder;
            // otherwise the holder is taken from the tag.
            if (view == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.adepter_exit, parent, false);
                holder.titleView = (TextView) view.findViewById(R.id.tv_name);
                holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            try {
                holder.titleView.setText(adItems.get(position).name);
                Glide.with(context).load(adItems.get(position).logo).into(holder.iconView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // The listener is set again on every bind. It captures the current position, so a
                // recycled row opens the URL of the item it now shows.
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // ACTION_VIEW on the app's URL; a failure, such as no app able to
                            // handle it, is only printed.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adItems.get(position).url));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }


            return view;
        }


    }

}
