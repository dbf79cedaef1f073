/*
 * Lets the user pick images from the device's media store, grouped by parent folder, and copies
 * the picks into a ".SelectedImage" working directory before moving on to ArrangeActivity or
 * returning a result to the caller. A CursorLoader queries all external images newest first, and
 * loadFolders groups the rows into the folders list. FolderAdapter shows that list as a grid, and
 * ImageAdapter shows one folder's images. Each tap on an image appends to the shared
 * MyApplication.selectedItems and selectedPaths lists, which SelectedAdapter renders as a
 * horizontal strip and removeSelectedAt trims. The next button checks the pick count (2 to 50),
 * then, after a 50 ms post, rebuilds the app's selected image list from the copied files and asks
 * the media scanner to index them.
 */
package com.priratia.animationeffect.videomaker.Activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import helper.StringUtils;

import app.action.OpenArrangeTask;

import model.ImageFolder;
import model.ImageItem;
import model.SelectedItem;

import utils.AppStorage;

public class GalleryActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Adapter for the folder currently open in the image grid; replaced each time a folder is
     * chosen, and read by removeSelectedAt to decide whether the open grid needs a refresh.
     */
    public ImageAdapter imageAdapter;
    public TextView titleText, countText;
    public GridView folderGrid, imageGrid;
    /**
     * One entry per parent directory, in the order first met in the newest-first cursor; rebuilt
     * from scratch on every loadFolders call and read directly by both grid adapters.
     */
    public ArrayList<ImageFolder> folders = new ArrayList<>();
    public SelectedAdapter selectedAdapter;
    public RecyclerView selectedRecycler;
    public Button nextButton;
    /**
     * Scratch flag for the folder lookup in loadFolders; it only means something within one pass
     * of that loop.
     */
    public Boolean found = false;
    /**
     * spacing is the gap in pixels given to both grids; selectedFolder is the folders index whose
     * tile shows the hover overlay.
     */
    public int spacing = 5, selectedFolder = 0;
    public FolderAdapter folderAdapter;
    public MyApplication app;
    /**
     * True when the activity is started with the onActivity extra; then back keeps the shared
     * selection, and next returns RESULT_OK instead of opening ArrangeActivity.
     */
    public boolean isFromActivity = false;
    public ImageView backButton;
    public ProgressBar progressBar;
    /**
     * Glide request for the bundled loading GIF, used as the thumbnail while each grid image
     * loads; it stays null if building it threw in onCreate.
     */
    public RequestBuilder<Drawable> loadingRequest;
    public RequestOptions requestOptions;

    @Override
    public void onResume() {
        super.onResume();

        for (int i = 0; i < MyApplication.selectedPaths.size(); i++) {
            Log.e("spider-before", MyApplication.selectedPaths.get(i));
        }

        if (progressBar != null && nextButton != null) {
            progressBar.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when MyApplication.interstitialAd is null. The listener's onAdClosed callback
     * calls this method again to register a fresh listener, then opens ArrangeActivity.
     */
    public void loadArrangeAd() {
        if (MyApplication.interstitialAd != null) {

            MyApplication.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    Log.e("onAdLoaded: ", "Admopb ad ;load");
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {

                    loadArrangeAd();
                    Intent intent = new Intent(getApplicationContext(), ArrangeActivity.class);
                    startActivity(intent);

                }
            });
            // Starts loading the next interstitial with the shared request from StringUtils; the
            // listener set above reacts once it loads or closes.
            MyApplication.interstitialAd.loadAd(StringUtils.buildAdRequest());
        }
    }

    /**
     * Groups every cursor row into folders by the image's parent directory, then resets the folder
     * grid and, if any folder exists, opens the first one in the image grid. Items keep cursor
     * order, so with date_added DESC each folder lists its newest image first. A row whose path
     * throws, for example a null path passed to File, is skipped by the catch.
     */
    public void loadFolders(Cursor data) {
        folders = new ArrayList<>();
        int dataColumn = data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int firstFolderIndex = 0;
        found = false;
        // The loader hands the same cursor over again (e.g. after a rotation), already past its
        // last row, so it is read from the start each time.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            try {
                String path = data.getString(dataColumn);
                // The folder key is the absolute path of the parent directory, so images in
                // sibling directories with the same name stay in separate folders.
                File folder = new File(data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))).getParentFile();
                int folderPos = 0;
                // Linear search over the folders found so far. Example: rows /a/1.jpg, /b/2.jpg,
                // /a/3.jpg give [/a: 1, 3] and [/b: 2], because the third row finds /a at index 0.
                for (int j = 0; j < folders.size(); j++) {
                    if (folders.get(j).folderPath.equals(folder.getAbsolutePath())) {
                        found = true;
                        folderPos = j;
                        break;
                    } else
                        found = false;
                }

                // The old item list is copied into a new one with the image appended, so the
                // folder's items reference is replaced rather than added to in place.
                if (found) {
                    ArrayList<ImageItem> tempItems = new ArrayList<>();

                    ImageItem imageItem = new ImageItem();
                    imageItem.imagePath = path;
                    imageItem.selectedCount = 0;
                    tempItems.addAll(folders.get(folderPos).items);
                    tempItems.add(imageItem);
                    folders.get(folderPos).items = tempItems;


                } else {
                    ArrayList<ImageItem> imageItems = new ArrayList<>();
                    ImageItem item = new ImageItem();
                    item.imagePath = path;
                    item.selectedCount = 0;
                    imageItems.add(item);
                    ImageFolder folderItem = new ImageFolder();
                    folderItem.folderPath = folder.getAbsolutePath();
                    folderItem.items = imageItems;
                    folders.add(folderItem);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // FolderAdapter reads the folders field directly, so the new adapter shows the list built
        // above.
        folderAdapter = new FolderAdapter();
        folderGrid.setHorizontalSpacing(spacing);
        folderGrid.setVerticalSpacing(spacing);
        titleText.setText("Gallery");
        folderGrid.setAdapter(folderAdapter);
        // With no images at all, the image grid gets no new adapter and the title stays "Gallery".
        if (folders.isEmpty()) {
            return;
        }
        // firstFolderIndex is still 0 here, so the first folder is opened, which is the one holding the newest
        // image.
        imageAdapter = new ImageAdapter(firstFolderIndex);
        File firstFolder = new File(folders.get(firstFolderIndex).folderPath);
        titleText.setText(firstFolder.getName());
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setVisibility(View.VISIBLE);


    }

    /**
     * Removes the strip entry at index from both shared lists, then refreshes the count label and
     * the open image grid. An index at or past the end is ignored, which matters because
     * SelectedAdapter's handlers capture the position they were bound with. selectedPaths.remove
     * with a String drops only the first equal path, so an image picked twice keeps one path entry
     * and stays ticked in the grid.
     */
    public final void removeSelectedAt(final int index) {
        if (index >= MyApplication.selectedItems.size()) {
            return;
        }
        try {

            if (imageAdapter.folderIndex == MyApplication.selectedItems.get(index).folderIndex) {
                imageAdapter.notifyDataSetChanged();
            }
            for (int j = 0; j < MyApplication.selectedPaths.size(); j++) {
                Log.e("dsadsadsadsa", MyApplication.selectedPaths.get(j));
            }

            MyApplication.selectedPaths.remove(MyApplication.selectedItems.get(index).imagePath);
            MyApplication.selectedItems.remove(index);
            // The label always has the form "(n)", where n counts taps, duplicates included.
            countText.setText("(" + MyApplication.selectedItems.size() + ")");
            imageAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onBackPressed() {
        if (folderGrid.getVisibility() == View.VISIBLE) {
            if (!isFromActivity) {
                MyApplication.selectedPaths.clear();
                MyApplication.selectedItems.clear();
                app.getSelectedImages().clear();
            }

            super.onBackPressed();
            finish();
        } else

            try {
                titleText.setText("Gallery");
                folderGrid.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_gallery);
        app = MyApplication.instance;
        try {
            // Integer.MIN_VALUE is Glide's original-size marker, so the loading GIF is decoded at
            // its own size and then center-cropped.
            requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).override(Integer.MIN_VALUE,
                            Integer.MIN_VALUE)
                    .centerCrop();
            RequestManager requestManager = Glide.with(this);
            Uri uri = Uri.parse("file:///android_asset/" + "loading_gif.gif");
            RequestBuilder<Drawable> gifRequest = requestManager.load(uri);
            gifRequest = gifRequest.apply(requestOptions);
            loadingRequest = gifRequest;
        } catch (Exception e) {
            e.printStackTrace();
        }

        isFromActivity = getIntent().getBooleanExtra("onActivity", false);

        folderGrid = findViewById(R.id.gridview);
        imageGrid = findViewById(R.id.gridview_sub);
        selectedRecycler = findViewById(R.id.recyclerView);
        countText = findViewById(R.id.tv_count);

        // When a title has been added and not yet counted on this screen, the label leaves out two
        // entries of the app's list. These are the first file and the end title that the next
        // button's title branch keeps around the picks. Example: 7 entries show "(5)". titleShown
        // limits this to once, until a tap on next clears it.
        if (app.isTitleAdded && !app.titleShown) {
            app.titleShown = true;
            int count = app.getSelectedImages().size() - 2;
            countText.setText("(" + count + ")");


        } else
            countText.setText("(" + app.getSelectedImages().size() + ")");

        folderGrid.setHorizontalSpacing(spacing);
        imageGrid.setHorizontalSpacing(spacing);
        folderGrid.setVerticalSpacing(spacing);
        imageGrid.setVerticalSpacing(spacing);
        // Starts loading the interstitial now, so that the next button's isLoaded check can
        // succeed later.
        loadArrangeAd();
        titleText = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.iv_back);
        nextButton = findViewById(R.id.iv_next);


        // Loader id 0 uses onCreateLoader below; results arrive in onLoadFinished, which calls
        // loadFolders, so every view that method touches is bound above this line.
        getLoaderManager().initLoader(0, null, this);

        // Orientation 0 is LinearLayoutManager.HORIZONTAL, which gives a single scrolling row of
        // picks.
        selectedRecycler.setLayoutManager(new LinearLayoutManager(this, 0, false));
        selectedAdapter = new SelectedAdapter();
        selectedRecycler.setAdapter(selectedAdapter);

        progressBar = findViewById(R.id.ProgressBarsaveData);
        progressBar.setVisibility(View.GONE);
        titleText.setText("Gallery");
        // Unlike onBackPressed, this button never clears the shared selection.
        backButton.setOnClickListener(view -> {
            if (folderGrid.getVisibility() == View.VISIBLE) {
                finish();
            } else {
                titleText.setText("Gallery");
                folderGrid.setVisibility(View.VISIBLE);
            }
        });


        // Next hides itself and shows the progress bar first, so a second tap cannot start another
        // copy; the count checks and onResume bring the button back.
        nextButton.setOnClickListener(view -> {


            progressBar.setVisibility(View.VISIBLE);
            app.titleShown = false;
            nextButton.setVisibility(View.GONE);


            if (isFromActivity) {

                // The limits count selectedItems, that is taps, so one image tapped twice already
                // passes the 2-image minimum.
                if (MyApplication.selectedItems.size() < 2) {
                    Toast.makeText(this, "Please Add atleast 2 Images", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                    return;
                } else if (MyApplication.selectedItems.size() > 50) {
                    Toast.makeText(this, "Max 50 Images", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                    return;
                }



                // The Handler is created on the main thread, so the copy runs on that thread 50 ms
                // later. The finish() below is called first, which means the copying happens while
                // the activity is already finishing.
                new Handler().postDelayed(() -> {

                    // Removes from the end so that the remaining indices stay valid while the
                    // app's list shrinks.
                    for (int i = app.getSelectedImages().size() - 1; i >= 0; i--) {
                        app.removeImageAt(i);
                    }

                    File dir = new File(AppStorage.rootDirectory, ".SelectedImage");
                    if (!dir.exists())
                        dir.mkdirs();
                    ArrayList<String> copiedPaths = new ArrayList<>();

                    if (app.isTitleAdded) {

                        // keep the first image, park the last one as end_title.jpg and append it again after the copied images
                        File[] oldFiles = dir.listFiles();
                        // listFiles has no order; the indices below assume name order.
                        java.util.Arrays.sort(oldFiles);

                        // Example: the directory holds img00..img04 (5 files). img00 is kept as
                        // the first entry, and titleFile becomes img04.jpg (5 - 1). img01..img03 are
                        // deleted, and img04 is parked as end_title.jpg.
                        File titleFile = new File(oldFiles[0].getAbsolutePath());
                        copiedPaths.add(titleFile.getAbsolutePath());
                        titleFile = new File(dir.getAbsolutePath(), String.format("img%02d.jpg", oldFiles.length - 1));
                        Log.e("sdhsakjdhsajdsa", " ---- " + titleFile.getAbsolutePath());

                        for (int i = 1; i < oldFiles.length - 1; i++) {
                            oldFiles[i].delete();
                        }

                        File parkedEndTitle = new File(dir, "end_title.jpg");
                        titleFile.renameTo(parkedEndTitle);

                        Log.e("onClick: spider", "totoal imag :" + MyApplication.selectedPaths.size());

                        for (int i = 0; i < MyApplication.selectedPaths.size(); i++) {
                            Log.e("spider-before", MyApplication.selectedPaths.get(i));
                        }

                        // This branch copies from selectedPaths, and numbering starts at img01 so
                        // that img00, the kept first file, stays in front.
                        for (int i = 0; i < MyApplication.selectedPaths.size(); i++) {
                            File fromFile = new File(MyApplication.selectedPaths.get(i));
                            File destFile = new File(dir, String.format("img%02d.jpg", i + 1));
                            copiedPaths.add(destFile.getAbsolutePath());

                            try {
                                copyFile(fromFile, destFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }


                        // After the copy, the directory holds img00, the new picks and
                        // end_title.jpg, so length - 1 is the slot right after the last pick.
                        // Example: 3 picks give img00..img03 plus end_title.jpg (5 files), and
                        // end_title.jpg becomes img04.jpg.
                        File dirAgain = new File(AppStorage.rootDirectory, ".SelectedImage");
                        File[] filesNow = dirAgain.listFiles();

                        File endTitleFile = new File(dirAgain, "end_title.jpg");
                        File endTitleDest = new File(dirAgain, String.format("img%02d.jpg", filesNow.length - 1));
                        copiedPaths.add(endTitleDest.getAbsolutePath());
                        endTitleFile.renameTo(endTitleDest);

                        // copiedPaths is already in final order (first file, picks, end title), so
                        // the app's list is rebuilt from it directly.
                        app.getSelectedImages().clear();
                        for (int i = 0; i < copiedPaths.size(); i++) {
                            Log.e("dadshjkahdjas", " =-==> " + copiedPaths.get(i));

                            ImageItem item = new ImageItem();
                            item.imagePath = copiedPaths.get(i);
                            app.addImage(item);

                        } }
                    else {

                        // Without a title, the directory is emptied and the picks are numbered
                        // from img00.
                        clearDirectory(dir);

                        for (int i = 0; i < MyApplication.selectedPaths.size(); i++) {
                            File fromFile = new File(MyApplication.selectedPaths.get(i));
                            File destFile = new File(dir, String.format("img%02d.jpg", i));
                            copiedPaths.add(destFile.getAbsolutePath());

                            ImageItem item = new ImageItem();
                            item.imagePath = destFile.getAbsolutePath();
                            app.addImage(item);
                            Log.e("spideronClick: ", "" + app.getSelectedImages().size());

                            try {
                                copyFile(fromFile, destFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    // The scan covers every copied path, including the kept first file and the end
                    // title in the title branch.
                    scanMediaFiles(copiedPaths.toArray(new String[copiedPaths.size()]));

                }, 50);
                Intent intent = getIntent();
                // setResult passes the launching intent back unchanged, with RESULT_OK.
                setResult(RESULT_OK, intent);
                finish();

            } else {

                if (MyApplication.selectedItems.size() < 2) {
                    Toast.makeText(this, "Please Add atleast 2 Images", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                    return;
                } else if (MyApplication.selectedItems.size() > 50) {
                    Toast.makeText(this, "Max 50 Images", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                    return;
                }

                new Handler().postDelayed(() -> {
                    for (int i = app.getSelectedImages().size() - 1; i >= 0; i--) {
                        app.removeImageAt(i);
                    }


                    File dir = new File(AppStorage.rootDirectory, ".SelectedImage");
                    if (!dir.exists())

                        dir.mkdirs();
                    // This branch always clears the directory, so files kept by an earlier title
                    // run are dropped.
                    clearDirectory(dir);


                    ArrayList<String> copiedPaths = new ArrayList<>();
                    // Files follow tap order, and an image tapped twice is copied twice.
                    for (int i = 0; i < MyApplication.selectedItems.size(); i++) {
                        File fromFile = new File(MyApplication.selectedItems.get(i).imagePath);

                        File destFile = new File(dir, String.format("img%02d.jpg", i));
                        copiedPaths.add(destFile.getAbsolutePath());

                        ImageItem item = new ImageItem();
                        item.imagePath = destFile.getAbsolutePath();
                        app.addImage(item);

                        try {
                            copyFile(fromFile, destFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    scanMediaFiles(copiedPaths.toArray(new String[copiedPaths.size()]));


                    // When an interstitial is ready, it is shown, and the listener from
                    // loadArrangeAd is replaced by an OpenArrangeTask built with this activity.
                    if (MyApplication.interstitialAd != null && MyApplication.interstitialAd.isLoaded()) {
                        MyApplication.interstitialAd.show();
                        MyApplication.interstitialAd.setAdListener(new OpenArrangeTask(this));

                    } else {
                        // Opened directly when there is no interstitialAd or its check fails.
                        startActivity(new Intent(getApplicationContext(), ArrangeActivity.class));

                    }

                }, 50);

            }

        });
    }

    /**
     * Streams inFile into outFile in 1 KB chunks, creating or truncating outFile. The nested
     * finally blocks close the output before the input, and still close the input if opening the
     * output throws. Errors reach the caller, which logs them and goes on to the next file.
     */
    public static void copyFile(File inFile, File outFile) throws IOException {
        InputStream is = new FileInputStream(inFile);
        try {
            OutputStream os = new FileOutputStream(outFile);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }

    /**
     * Deletes the entries directly inside directory. Callers create the directory first, because
     * listFiles returns null for a path that is not a directory.
     */
    public void clearDirectory(File directory) {
        for (File file : directory.listFiles()) {
            file.delete();
        }
    }

    /**
     * Asks the system media scanner to index the given files so that MediaStore queries can see
     * them; null MIME types let the scanner work from file extensions, and the completion callback
     * does nothing.
     */
    public void scanMediaFiles(String[] paths) {
        MediaScannerConnection.scanFile(this, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection returns every column, including the DATA column that loadFolders
        // reads; date_added DESC sets both folder order and item order.
        return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_added DESC");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadFolders(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Grid of folder tiles backed by the activity's folders field; each tile shows the folder's
     * first image, its name and its image count, and a tap opens that folder in the image grid.
     */
    public class FolderAdapter extends BaseAdapter {

        public LayoutInflater inflater = LayoutInflater.from(getApplicationContext());


        public FolderAdapter() {
        }


        @Override
        public int getCount() {
            return GalleryActivity.this.folders.size();
        }


        @Override
        public Object getItem(int i) {
            return i;
        }


        @Override
        public long getItemId(int i) {
            return i;
        }

        public class FolderHolder {
            public TextView countText;
            public ImageView hoverView;
            public ImageView image;
            public TextView nameText;
        }


        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {


            FolderHolder folderHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.adepter_folder, viewGroup, false);
                folderHolder = new FolderHolder();
                folderHolder.image = view.findViewById(R.id.imageview);
                folderHolder.hoverView = view.findViewById(R.id.imageviewHover);
                folderHolder.nameText = view.findViewById(R.id.tv_foldername);
                folderHolder.countText = view.findViewById(R.id.tv_count);
                view.setTag(folderHolder);
            } else {
                folderHolder = (FolderHolder) view.getTag();
            }


            // items.get(0) always exists, because loadFolders creates each folder together with
            // its first image.
            Glide.with(getApplicationContext()).load(folders.get(i).items.get(0).imagePath).into(folderHolder.image);


            if (i == selectedFolder) {
                folderHolder.hoverView.setVisibility(View.VISIBLE);
            } else {
                folderHolder.hoverView.setVisibility(View.GONE);
            }
            Log.e("getView", GalleryActivity.this.folders.get(i).items.get(0).imagePath);
            try {


                final File file = new File(GalleryActivity.this.folders.get(i).folderPath);
                folderHolder.nameText.setText(file.getName());
                folderHolder.countText.setText((GalleryActivity.this.folders.get(i).items.size()) + "");
                final FolderHolder finalHolder = folderHolder;

                // The handler captures position i and this folder's File, so it is set again each
                // time a recycled view is bound.
                view.setOnClickListener(folderCell -> {
                    try {
                        selectedFolder = i;
                        imageAdapter = new ImageAdapter(i);

                        if (i == selectedFolder) {
                            finalHolder.hoverView.setVisibility(View.VISIBLE);
                        } else {
                            finalHolder.hoverView.setVisibility(View.GONE);
                        }
                        titleText.setText(file.getName());
                        imageGrid.setAdapter(imageAdapter);
                        imageGrid.setVisibility(View.VISIBLE);

                        // Rebinds every tile so the hover overlay moves off the previously
                        // selected folder.
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }


    /**
     * Grid of one folder's images, fixed to folderIndex when it is built; a new instance is made
     * whenever another folder is opened.
     */
    public class ImageAdapter extends BaseAdapter {
        public LayoutInflater inflater;

        public int folderIndex;

        public ImageAdapter(int i) {
            this.folderIndex = i;
            this.inflater = LayoutInflater.from(GalleryActivity.this);
        }

        @Override
        public int getCount() {
            return folders.get(folderIndex).items.size();
        }


        @Override
        public Object getItem(int i) {
            return folders.get(folderIndex).items.get(i);
        }


        @Override
        public long getItemId(int i) {
            return i;
        }

        public class ImageHolder {
            public TextView countText;
            public ImageView image;
            public ImageView selectedIcon;
        }


        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {


            ImageHolder imageHolder;
            if (view == null) {
                view = this.inflater.inflate(R.layout.adepter_image, viewGroup, false);
                imageHolder = new ImageHolder();
                imageHolder.image = view.findViewById(R.id.imageview);
                imageHolder.selectedIcon = view.findViewById(R.id.lv_selected);
                imageHolder.countText = view.findViewById(R.id.tv_count);
                view.setTag(imageHolder);
            } else {
                imageHolder = (ImageHolder) view.getTag();
            }
            try {


                Glide.with(GalleryActivity.this).load(folders.get(folderIndex).items.get(i).imagePath)
                        .thumbnail(loadingRequest)
                        .into(imageHolder.image);
                // The tick's visibility ends up decided by selectedPaths alone, because the second
                // check overrides the first; selectedCount only supplies the number shown.
                if (folders.get(folderIndex).items.get(i).selectedCount == 0) {
                    imageHolder.selectedIcon.setVisibility(View.GONE);
                } else {
                    imageHolder.countText.setText(folders.get(folderIndex).items.get(i).selectedCount + "");
                    imageHolder.selectedIcon.setVisibility(View.VISIBLE);
                }

                if (MyApplication.selectedPaths.contains(folders.get(folderIndex).items.get(i).imagePath)) {
                    imageHolder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    imageHolder.selectedIcon.setVisibility(View.GONE);
                }


                ImageHolder finalImageHolder = imageHolder;
                view.setOnClickListener(imageCell -> {
                    try {

                        // Each tap adds another pick, even for an image already picked. Example:
                        // three taps on one image add it three times to both shared lists and show
                        // 3.
                        folders.get(folderIndex).items.get(i).selectedCount++;
                        MyApplication.selectedItems.add(new SelectedItem(folderIndex, i, folders.get(folderIndex).items.get(i).imagePath));
                        Log.e("sDhskjdhsd", " ---> " + folders.get(folderIndex).items.get(i).imagePath);
                        MyApplication.selectedPaths.add(folders.get(folderIndex).items.get(i).imagePath);


                        countText.setText("(" + MyApplication.selectedItems.size() + ")");
                        finalImageHolder.selectedIcon.setVisibility(View.VISIBLE);

                        finalImageHolder.countText.setText("" + folders.get(folderIndex).items.get(i).selectedCount);

                        selectedAdapter.notifyDataSetChanged();
                        selectedRecycler.scrollToPosition(MyApplication.selectedItems.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }


    /**
     * Horizontal strip over MyApplication.selectedItems in tap order; a tap on either the
     * thumbnail or its cancel icon removes that entry.
     */
    public class SelectedAdapter extends RecyclerView.Adapter {


        public SelectedAdapter() {
        }

        public class SelectedHolder extends RecyclerView.ViewHolder {
            public ImageView cancelView,imageView;

            public SelectedHolder(View view) {
                super(view);
                this.imageView = view.findViewById(R.id.imageview);
                this.cancelView = view.findViewById(R.id.imgCancel);
            }
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            SelectedHolder selectedHolder = (SelectedHolder) viewHolder;
            try {

                Glide.with(getApplicationContext()).load(MyApplication.selectedItems.get(i).imagePath).into(selectedHolder.imageView);
                // Both handlers capture the bound position i; after removeSelectedAt shifts the
                // later entries down, notifyDataSetChanged rebinds every row so the captured
                // positions match again.
                selectedHolder.imageView.setOnClickListener(view -> {
                    removeSelectedAt(i);
                    notifyDataSetChanged();


                });
                selectedHolder.cancelView.setOnClickListener(view -> {
                    removeSelectedAt(i);
                    notifyDataSetChanged();

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new SelectedHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adepter_image_recycle, viewGroup, false));
        }


        @Override
        public int getItemCount() {
            return MyApplication.selectedItems.size();
        }
    }
}
