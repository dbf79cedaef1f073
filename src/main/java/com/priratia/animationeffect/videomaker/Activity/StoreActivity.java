/*
 * Fetches the theme catalogue from the server with one Volley POST to "Get_Theme" and shows, in a
 * two-column grid, only the themes that have no folder on the device yet. The progress dialog is
 * shown before the request is queued, and both callbacks dismiss it. A successful response with
 * flag true rebuilds themeList and a new EffectAdapter. A failed request, or a list that is empty
 * after filtering, shows the empty-state layout and hides the grid instead.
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

import app.action.StoreRequest;
import app.action.StoreSpanSizeLookup;

import app.effects.EffectAdapter;

import ads.nativead.NativeAdHelper;

import helper.StringUtils;

import model.EffectItem;

import utils.StorageUtils;

public class StoreActivity extends AppCompatActivity {
    public EffectAdapter themeAdapter;
    /**
     * Replaced on each successful response and holds only the themes with no local folder.
     */
    public ArrayList<EffectItem> themeList;
    public ImageView backButton;
    public ProgressDialog loadingDialog;
    public RecyclerView recyclerView;
    public RelativeLayout noDataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        noDataLayout = findViewById(R.id.nodatafound);
        recyclerView = findViewById(R.id.storeRecyclerview);

        NativeAdHelper.showNativeAd(this, null, true);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Please wait...");


        // Each onCreate builds its own queue, so each time the activity is created it sends the
        // request again.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Shown before queuing, so either callback can find it showing and dismiss it.
        loadingDialog.show();
        requestQueue.add(new StoreRequest(this, Request.Method.POST, StringUtils.buildUrl(new StringBuilder(), MyApplication.baseUrl, "Get_Theme"),
                response -> {

                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // Any JSONException from parsing or from a missing field skips the rest,
                    // including the grid and empty-state setup, and is only printed.
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        Log.e("sadshajkdhas", " more effect " + jsonObject);
                        // A false flag leaves both views as they were, with only the dialog
                        // dismissed.
                        boolean flag = jsonObject.getBoolean("flag");

                        if (flag) {

                            themeList = new ArrayList<>();


                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            // Equivalent to index < length(); an empty "data" array adds nothing
                            // and leads to the empty-state branch.
                            for (int index = 0; index <= jsonArray.length() - 1; index++) {

                                JSONObject entry = jsonArray.getJSONObject(index);
                                // "title", "thumbnail", "assets" and the int "assets_size" are all
                                // required; getString and getInt throw when a key is absent.
                                EffectItem themeItem = new EffectItem(entry.getString("title"), entry.getString("thumbnail")
                                        , entry.getString("assets"), entry.getInt("assets_size"));
                                // Every parsed item is tagged "data", including the ones the
                                // folder check below drops.
                                themeItem.category="data";
                                // The title doubles as the folder name under the theme directory,
                                // e.g. "Sunset" maps to <theme dir>/Sunset.
                                File file = new File(StorageUtils.getThemeDir(StoreActivity.this) + "/" + entry.getString("title"));
                                // themes that already have a local folder are not offered again
                                if (!file.isDirectory()) {


                                    themeList.add(themeItem);
                                }
                            }


                            // For example, six themes with one already on the device give a
                            // five-item grid; six out of six give the empty-state view.
                            if (themeList.size() != 0) {
                                noDataLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                                themeAdapter = new EffectAdapter(StoreActivity.this, themeList);
                                int gridColumns = 2;

                                final GridLayoutManager layoutManager = new GridLayoutManager(StoreActivity.this, gridColumns);
                                // The lookup gets this activity and decides per position how many
                                // of the two spans an item uses.
                                layoutManager.setSpanSizeLookup(new StoreSpanSizeLookup(StoreActivity.this));

                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setAdapter(themeAdapter);

                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }, error -> {

            // Mirrors the success path so the dialog is gone whichever callback runs.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            Log.e("dsjksfhjdsk", " --- response fail ");

            Toast.makeText(StoreActivity.this, "Something Went wrong", Toast.LENGTH_SHORT).show();
        }));


        backButton = findViewById(R.id.btnBack);
        // Finishing here does not cancel the queued request.
        backButton.setOnClickListener(v -> finish());

    }
}
