/*
 * Exit screen showing app promotions from MyApplication.moreAppsList. One randomly picked app is
 * featured in a card, and the rest appear in a grid whose cells open each app's url. The promotion
 * blocks appear only when the network is up and the list is not empty. Cancel closes the screen
 * with a fade, and exit finishes the task's activities. The isFromMoreApps extra hides the top
 * layout, and it decides whether the back key works at all.
 */
package com.priratia.animationeffect.videomaker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ads.nativead.NativeAdHelper;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Random;

import model.AdItem;

public class ExitActivity1 extends AppCompatActivity {
    /**
     * Set from the isFromMoreApps intent extra. When false, the back key is ignored.
     */
    public boolean fromMoreApps;
    public Context context;
    public RelativeLayout topLayout,ad1Layout,ad2Layout;
    @Override
    public void onBackPressed() {
        // Without the flag, super is never called, so back does nothing and the user must pick
        // cancel or exit.
        if(fromMoreApps) {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
    /**
     * Picks the featured app, fills the grid with the others, and binds the featured card. Network
     * loss between onCreate and this call leaves the views unfilled.
     */
    public void loadAppPromotions() {
        if (NativeAdHelper.isNetworkAvailable(context)) {
            int featuredIndex = 0;
            AdItem featuredApp;

            // With more than three apps, only the first three can be featured. With three or
            // fewer, any entry can be.
            if(MyApplication.moreAppsList.size()>3)
            {
                featuredIndex= new Random().nextInt(3);
            }else
            {
                // onCreate calls this only with at least one entry, as nextInt(0) would throw.
                featuredIndex = new Random().nextInt(MyApplication.moreAppsList.size());
                // The second block stays visible only when there are three apps. With one or two,
                // it becomes INVISIBLE and keeps its space, unlike the GONE used in onCreate.
                if(MyApplication.moreAppsList.size()> 2){
                    ad2Layout.setVisibility(View.VISIBLE);
                }else {
                    ad2Layout.setVisibility(View.INVISIBLE);
                }

            }
            // Example: a list of two apps gives an index of 0 or 1, hides the second block, and
            // leaves a one-item grid.
            featuredApp = MyApplication.moreAppsList.get(featuredIndex);

            // The grid gets every app except the featured one. For example, with five apps and
            // featured index 1, it shows indices 0, 2, 3 and 4.
            ArrayList<AdItem> apps = MyApplication.moreAppsList;
            ArrayList<AdItem> gridApps = new ArrayList<>();
            for (int i = 0; i < apps.size(); i++) {
                if (i != featuredIndex) {
                    try {
                        gridApps.add(apps.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            AppListAdapter adapter = new AppListAdapter(getApplicationContext(), gridApps);
            GridView gridView = findViewById(R.id.gridview);
            gridView.setAdapter(adapter);


            RelativeLayout featuredLayout = findViewById(R.id.lv_root);
            ImageView logoView = findViewById(R.id.app_logo);
            TextView nameView = findViewById(R.id.tv_appname);
            TextView descriptionView = findViewById(R.id.tv_discription);
            try {
                Glide.with(getApplicationContext()).load(featuredApp.logo).into(logoView);
                nameView.setText(featuredApp.name);
                descriptionView.setText(featuredApp.description);
                try {
                    // The click opens the featured app's url with ACTION_VIEW. A failure, such as
                    // a malformed url or no app to handle it, is only logged.
                    featuredLayout.setOnClickListener(view -> {
                        try {
                            Intent openSite = new Intent("android.intent.action.VIEW",
                                    Uri.parse(featuredApp.url));

                            startActivity(openSite);
                        } catch (Exception e) {
                            Log.e("============>>>>>>>>", "111111" + e.getMessage());
                            e.printStackTrace();
                        }

                    });
                } catch (Exception e) {
                    Log.e("============>>>>>>>>", "2222222" + e.getMessage());
                    e.printStackTrace();
                }
            } catch (Exception e) {

                Log.e("============>>>>>>>>", "33333333" + e.getMessage());
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is requested before the content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exit);

        Intent intent=getIntent();
        fromMoreApps=intent.getBooleanExtra("isFromMoreApps",false);
        context=this;
        ad1Layout = findViewById(R.id.rel_ad1);
        ad2Layout = findViewById(R.id.rel_ad2);
        TextView btnCancel = findViewById(R.id.btn_cancel);
        TextView btnExit = findViewById(R.id.btn_exit);
        // Offline, or before the splash has filled the list, both ad blocks are GONE and take no
        // space, and promotions are not loaded.
        if (NativeAdHelper.isNetworkAvailable(ExitActivity1.this) && !MyApplication.moreAppsList.isEmpty()) {
            ad1Layout.setVisibility(View.VISIBLE);
            ad2Layout.setVisibility(View.VISIBLE);
            loadAppPromotions();
        } else {
            ad1Layout.setVisibility(View.GONE);
            ad2Layout.setVisibility(View.GONE);
        }
        topLayout = findViewById(R.id.iv_top);
        // Coming from the more-apps entry, the top layout is removed from the layout entirely.
        if(fromMoreApps) {
            topLayout.setVisibility(View.GONE);
        }
        btnCancel.setOnClickListener(view -> {
            try {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e){
                e.printStackTrace();
            }
        });

        btnExit.setOnClickListener(view -> {
            try {
                // System.gc is only a hint. finishAffinity closes this activity and those below it
                // in the task that share its affinity.
                System.gc();
                finishAffinity();
            } catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    /**
     * Grid adapter for the non-featured apps. It is an inner class, so click handlers start
     * activities through the enclosing activity.
     */
    public class AppListAdapter extends ArrayAdapter<AdItem> {

        public Context context;
        public ArrayList<AdItem> apps;

        public AppListAdapter(Context context, ArrayList<AdItem> apps) {
            // The list is not passed to ArrayAdapter, so getCount reads its size from apps
            // instead.
            super(context, R.layout.adepter_exit);
            this.context = context;
            this.apps = apps;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppItemHolder holder;
            View view = convertView;
            // A recycled row reuses the views cached in its tag, so inflation and lookups happen
            // only for new rows.
            if (view == null) {
                holder = new AppItemHolder();
                LayoutInflater inflater = LayoutInflater.from(this.getContext());
                view = inflater.inflate(R.layout.adepter_exit, parent, false);
                holder.nameView = view.findViewById(R.id.tv_name);
                holder.iconView = view.findViewById(R.id.iv_icon);
                view.setTag(holder);
            } else {
                holder = (AppItemHolder) view.getTag();
            }
            try {
                holder.nameView.setText(apps.get(position).name);
                Glide.with(context).load(apps.get(position).logo).into(holder.iconView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The listener is replaced on every bind, so a recycled row opens the url of its
                // current position rather than the one it showed before.
                view.setOnClickListener(clicked -> {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(apps.get(position).url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        /**
         * Caches the name and icon views of one inflated row.
         */
        public class AppItemHolder {
            public TextView nameView;
            public ImageView iconView;
        }

    }

}
