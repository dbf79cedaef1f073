/*
 * Fetches the sticker catalogue from the server with one Volley POST to "Get_Sticker" and shows,
 * in a two-column grid, only the stickers that have no folder on the device yet. The progress
 * dialog is shown before the request is queued, and both the response and the error callback
 * dismiss it. A successful response rebuilds the list and the adapter each time. An error, or a
 * response whose entries are all stored locally already, switches the screen to the empty-state
 * layout instead.
 */
package com.priratia.animationeffect.videomaker.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import app.action.StickerSpanSizeLookup;
import app.action.StickerStoreRequest;

import app.effects.StickerStoreAdapter;

import ads.nativead.NativeAdHelper;

import helper.StringUtils;

import model.StickerItem;

import utils.StorageUtils;

public class StickerStoreActivity extends AppCompatActivity {
    /**
     * Rebuilt from scratch on each successful response and holds only the entries that were not
     * filtered out.
     */
    public ArrayList<StickerItem> stickerList;

    public RecyclerView recyclerView;
    public StickerStoreAdapter stickerAdapter;

    public ProgressDialog loadingDialog;
    public RelativeLayout noDataLayout;
    public ImageView backButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_store);
        noDataLayout = findViewById(R.id.nodatafound);
        recyclerView = findViewById(R.id.storeRecyclerview);

        NativeAdHelper.showNativeAd(this, null, true);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Please wait...");


        // A new queue is created for each onCreate, so each time the activity is created it sends
        // its own request.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // The dialog is shown before the request is added, so it is already up when a callback
        // arrives to dismiss it.
        loadingDialog.show();

        requestQueue.add(new StickerStoreRequest(this, Request.Method.POST, StringUtils.buildUrl(new StringBuilder(), MyApplication.baseUrl, "Get_Sticker"),
                response -> {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // A missing key or malformed JSON throws here and goes to the catch below, so
                    // none of the visibility changes that follow are made.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.e("sdshjdhjdada", " get more stickers --> " + jsonObject);
                        // When flag is false, only the dialog dismissal above takes effect and
                        // both views keep their current visibility.
                        boolean flag = jsonObject.getBoolean("flag");

                        if (flag) {

                            stickerList = new ArrayList<>();


                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            // Same as index < length(); an empty "data" array makes no passes and
                            // ends in the empty-state branch.
                            for (int index = 0; index <= jsonArray.length() - 1; index++) {

                                JSONObject entry = jsonArray.getJSONObject(index);
                                // Each entry must carry "title", "thumbnail" and "assets" as
                                // strings and "assets_size" as an int, or a JSONException ends
                                // parsing.
                                StickerItem stickerItem = new StickerItem(entry.getString("title"), entry.getString("thumbnail")
                                        , entry.getString("assets"), entry.getInt("assets_size"));

                                // The title is also used as the folder name, e.g. title "Hearts"
                                // is checked as <sticker dir>/Hearts.
                                File file = new File(StorageUtils.getStickerDir(StickerStoreActivity.this) + "/" + entry.getString("title"));
                                stickerItem.category = "data";
                                // stickers that already have a local folder are not offered again
                                if (!file.isDirectory()) {

                                    stickerList.add(stickerItem);

                                }

                            }


                            // With five entries of which two already have folders, three are
                            // shown; if all five have folders, the empty-state layout is shown.
                            if (stickerList.size() != 0) {
                                noDataLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                                stickerAdapter = new StickerStoreAdapter(StickerStoreActivity.this, stickerList);
                                int gridColumns = 2;

                                final GridLayoutManager layoutManager = new GridLayoutManager(StickerStoreActivity.this, gridColumns);
                                // The lookup, built with this activity, decides how many of the
                                // two spans each position takes.
                                layoutManager.setSpanSizeLookup(new StickerSpanSizeLookup(StickerStoreActivity.this));

                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setAdapter(stickerAdapter);

                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }, error -> {

                    // The failure path dismisses the dialog too, so it never stays up after either
                    // callback.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    noDataLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    Toast.makeText(StickerStoreActivity.this, "Something Went wrong", Toast.LENGTH_SHORT).show();
                })
        );

        backButton = findViewById(R.id.btnBack);
        // Back simply finishes the activity; a request still in flight is not cancelled here.
        backButton.setOnClickListener(v -> finish());

    }

}
