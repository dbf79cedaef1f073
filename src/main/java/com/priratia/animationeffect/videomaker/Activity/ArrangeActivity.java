/*
 * Lets the user reorder the picked images by dragging them in a three-column grid, then moves on
 * to the start-title screen. The image list lives in MyApplication and is shared with the adapter.
 * The flags isArranging and isTitleAdded steer onResume. onCreate sets isArranging. Leaving for
 * the title screen clears it. When the user comes back with a title added, onResume renumbers the
 * stored image files and the in-memory paths, then rebuilds the adapter. The next button is
 * swapped for a progress bar while the screen is being left, and is restored on every resume.
 */
package com.priratia.animationeffect.videomaker.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import ads.nativead.NativeAdHelper;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;

import java.io.File;
import java.util.ArrayList;

import app.action.ArrangeAdCallback;

import model.ImageItem;

import utils.AppStorage;

import adapter.ImageArrangeAdapter;
import adapter.ItemMoveCallback;
import adapter.OnStartDragListener;

/**
 * Receives drag starts from the adapter's rows and hands them to the ItemTouchHelper.
 */
public class ArrangeActivity extends AppCompatActivity implements OnStartDragListener {

    public RecyclerView recyclerView;
    public MyApplication myApplication;
    public ImageArrangeAdapter adapter;
    public ItemTouchHelper itemTouchHelper;
    public TextView nextButton;

    public ProgressBar progressBar;

    /**
     * Starts empty. It is then pointed at the application's list, and at the adapter's list once a
     * drag begins.
     */
    public ArrayList<ImageItem> selectedImages = new ArrayList<>();

    /**
     * Static route to the title screen. Like the no-ad branch of the next button, it clears
     * isArranging before leaving, so the renumbering block in onResume can run on return.
     */
    public static void goToAddStartTitle(ArrangeActivity arrangeActivity) {

        arrangeActivity.myApplication.isArranging = false;
        arrangeActivity.startActivity(new Intent(arrangeActivity, AddStartTitleActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after onCreate skips this block, because isArranging is still true.
        // Clearing isTitleAdded at the end limits the block to one pass per title.
        if (!this.myApplication.isArranging && this.myApplication.isTitleAdded) {
            // Shift the stored images down by one index and drop the first and last entries
            File sourceLocation = new File(AppStorage.rootDirectory, ".SelectedImage");
            File[] files = sourceLocation.listFiles();
            // listFiles has no order; the indices below assume name order.
            java.util.Arrays.sort(files);

            // Index 0 is skipped, and every later file moves down one number. For example, with
            // img00 to img03 sorted, img01 is renamed to img00, img02 to img01, and img03 to
            // img02.
            for (int i = 1; i < files.length; i++) {
                Log.e("Sdsadjskd", " --- > " + files[i]);
                // Throws NumberFormatException for any name that is not img plus digits plus .jpg
                // or .png.
                int number = Integer.parseInt(files[i].getName().replace("img", "").replace(".jpg", "").replace(".png", ""));
                File to = new File(sourceLocation, String.format("img%02d.jpg", number - 1));
                files[i].renameTo(to);
                Log.e("sadsajdsad", " --- " + number);
            }
            // The folder is listed and sorted again after renaming, so the last entry is the
            // highest number left. In the example that is img02, which is deleted, leaving img00
            // and img01.
            File[] renamedFiles = sourceLocation.listFiles();
            java.util.Arrays.sort(renamedFiles);
            File lastFile = renamedFiles[renamedFiles.length - 1];
            if (lastFile.exists()) {
                lastFile.delete();
            }

            for (int i = 0; i < myApplication.getSelectedImages().size(); i++) {
                Log.e("dsakjdsakda", " ---> " + this.myApplication.getSelectedImages().get(i).imagePath);
            }

            ArrayList<ImageItem> shiftedImages = new ArrayList<>();

            // The list must hold at least two entries. The last entry is removed before the first,
            // which mirrors the file steps: with img00 to img03, img01 and img02 remain.
            myApplication.getSelectedImages().remove(myApplication.getSelectedImages().size() - 1);

            myApplication.getSelectedImages().remove(0);

            int i = 0;
            while (i < myApplication.getSelectedImages().size()) {

                int number = Integer.parseInt(new File(myApplication.getSelectedImages().get(i).imagePath).getName().replace("img", "").replace(".jpg", "").replace(".png", ""));
                String previousPath = myApplication.getSelectedImages().get(i).imagePath;
                Log.e("ASdsadjsakjd", " --->? " + number);
                // Only the .jpg form of the name is swapped, so with a .png name the path is kept
                // as it was. In the example, img01 and img02 become img00 and img01, matching the
                // renamed files.
                String newPath = previousPath.replace(String.format("img%02d.jpg", number), String.format("img%02d.jpg", number - 1));
                // Each new item gets only imagePath set. Other fields of the old entries are not
                // carried over.
                ImageItem imageEntry = new ImageItem();
                imageEntry.imagePath = newPath;

                shiftedImages.add(imageEntry);
                i++;


            }
            myApplication.getSelectedImages().clear();
            myApplication.setSelectedImages(shiftedImages);
            this.myApplication.isTitleAdded = false;

            selectedImages.clear();
            // The field now refers to the new list, which the old adapter does not hold. The
            // adapter and the touch helper are therefore rebuilt around it.
            selectedImages = myApplication.getSelectedImages();
            adapter = new ImageArrangeAdapter(this, this, selectedImages);
            adapter.setHasStableIds(false);
            recyclerView.setAdapter(adapter);
            ItemMoveCallback callback = new ItemMoveCallback(adapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
        Log.e("sdsjdklasd", " -==- " + this.myApplication.getSelectedImages().size());
        // Runs on every resume. It undoes the button swap made by the next-button click.
        nextButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrange);
        NativeAdHelper.loadBannerAd(this, findViewById(R.id.adView));
        // Glide's disk cache clear must run off the main thread, so it gets its own thread. The
        // memory cache is cleared here directly.
        Glide.get(this).clearMemory();
        new Thread(() -> Glide.get(ArrangeActivity.this).clearDiskCache()).start();
        findViewById(R.id.ivBack).setOnClickListener(view -> {
            finish();
        });
        nextButton = findViewById(R.id.iv_next);
        nextButton.setVisibility(View.VISIBLE);
        progressBar = findViewById(R.id.ProgressBarsaveData);
        progressBar.setVisibility(View.GONE);
        // Hides the button behind the progress bar so it cannot be pressed again while the screen
        // is being left.
        nextButton.setOnClickListener(view -> {
            NativeAdHelper.animateViewPop(nextButton);
            nextButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            InterstitialAd interstitialAd = MyApplication.interstitialAd;
            // When no interstitial is ready, a fresh one starts loading for a later screen, and
            // this screen moves on at once.
            if (interstitialAd == null || !interstitialAd.isLoaded()) {
                MyApplication.interstitialAd = new InterstitialAd(getApplicationContext());
                MyApplication.interstitialAd.setAdUnitId(MyApplication.interstitialAdUnitId);
                MyApplication.interstitialAd.loadAd(new AdRequest.Builder().build());
                this.myApplication.isArranging = false;
                startActivity(new Intent(ArrangeActivity.this, AddStartTitleActivity.class));
            } else {
                // This branch does not start the next screen itself. The activity is passed to the
                // ad listener instead.
                MyApplication.interstitialAd.setAdListener(new ArrangeAdCallback(ArrangeActivity.this));
                MyApplication.interstitialAd.show();
            }
        });
        myApplication = MyApplication.instance;
        // Marks arranging in progress. The flag keeps the onResume block from running until the
        // title screen has been visited.
        myApplication.isArranging = true;

        recyclerView = findViewById(R.id.rvVideoAlbum);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter is built on the same list object the application holds.
        selectedImages = myApplication.getSelectedImages();
        for (int i = 0; i < selectedImages.size(); i++) {
            Log.e("dasjskdksa", " =--> " + this.selectedImages.get(i).imagePath);
        }
        adapter = new ImageArrangeAdapter(this, this, selectedImages);
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
        ItemMoveCallback callback = new ItemMoveCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Failures are printed and ignored. selectedImages is re-pointed to the adapter's list
        // after the drag starts.
        try {
            itemTouchHelper.startDrag(viewHolder);
            selectedImages = adapter.imageList;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
