/*
 * Home menu for the three ways to start a project. A multiple-image flow opens GalleryActivity. A
 * single-image flow picks one picture from the gallery, crops it to a square and opens
 * SelectEffectActivity. A video flow picks a video and opens VideoPreviewActivity. Each flow that
 * waits for a result starts another activity with its own request code, and onActivityResult
 * routes the returned intent by that code. onResume resets the shared image and music state in
 * MyApplication each time the screen is shown, so every flow begins empty.
 */
package com.priratia.animationeffect.videomaker.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;
import com.yalantis.ucrop.UCropActivity;

import androidx.appcompat.app.AppCompatActivity;

import music.MusicResource;

import ads.nativead.NativeAdHelper;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import androidx.core.app.ActivityCompat;

import models.MusicData;
import model.ImageItem;

import androidx.core.content.ContextCompat;

import utils.FileUtils;

import picker.PickerCallback;
import picker.PickerSource;
import picker.UriFileResolver;

public class SelectOptionActivity extends AppCompatActivity {

    public ImageView backButton;
    public RelativeLayout singleLayout, multipleLayout, videoLayout;
    /**
     * Gallery image resolved in the 7458 branch of onActivityResult; it is stored here and then
     * passed as the only element of the list given to startCrop.
     */
    public File selectedFile;
    /**
     * Name of the crop output file in the cache directory; each crop writes to this same file and
     * replaces the previous result.
     */
    public static String cropImageName = "CropImage.jpg";

    public ProgressDialog progressDialog;
    public LinearLayout nativeAdLayout;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are routed; any other result code goes straight to the uCrop
        // error check at the end.
        if (resultCode == RESULT_OK) {
            // 69 is the request code used by startCrop. The output URI is a file URI in the cache
            // directory, so getPath gives a filesystem path for SelectEffectActivity.
            if (requestCode == 69) {
                Uri cropUri = data.getParcelableExtra("com.yalantis.ucrop.OutputUri");
                if (cropUri != null) {
                    Intent intent = new Intent(SelectOptionActivity.this, SelectEffectActivity.class);
                    intent.putExtra("processedImagePath", cropUri.getPath());
                    startActivity(intent);
                }
            } else if (requestCode == 444) {
                try {
                    // FileUtils turns the returned content URI into a path; when it yields null,
                    // nothing is opened.
                    String videoPath = FileUtils.getPath(SelectOptionActivity.this, data.getData());
                    if (videoPath != null) {
                        Intent intent = new Intent(SelectOptionActivity.this, VideoPreviewActivity.class);
                        intent.putExtra("path", videoPath);
                        startActivity(intent);
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                // Callback for the picker request codes below. Errors are only printed. A camera
                // cancel deletes the file at the last photo path stored in default preferences.
                PickerCallback callback = new PickerCallback() {
                    @Override
                    public void onImagePickerError(Exception e, PickerSource source, int type) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onCanceled(PickerSource source, int type) {
                        if (source == PickerSource.CAMERA) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SelectOptionActivity.this);
                            final String photoPath = prefs.getString("pl.aprilapps.easyphotopicker.last_photo", null);
                            File photo = null;
                            if (photoPath != null) {
                                photo = new File(photoPath);
                                // A stored path whose file no longer exists counts as no photo, so
                                // delete is only called on an existing file.
                                if (!photo.exists())
                                    photo = null;
                            }
                            if (photo != null) {
                                photo.delete();
                            }
                        }
                    }
                };

                // Request codes 7457 to 7460 share this handling; any other code falls through the
                // switch and nothing happens.
                switch (requestCode) {
                    case 7460:
                    case 7458:
                    case 7459:
                    case 7457:
                        if (resultCode == RESULT_OK) {
                            switch (requestCode) {
                                case 7457:
                                    // 7457 hands the whole returned intent to FileUtils, which
                                    // reports through the callback.
                                    FileUtils.handlePickedDocument(data, SelectOptionActivity.this, callback);
                                    break;
                                case 7458:
                                    try {
                                        // 7458 is the code the single-image click starts. The
                                        // picked URI is resolved to a File and wrapped in a
                                        // one-element list, because startCrop takes a list and
                                        // reads index 0.
                                        File selectedFile = UriFileResolver.resolveFile(SelectOptionActivity.this, data.getData());
                                        FileUtils.getPickerType(SelectOptionActivity.this);
                                        SelectOptionActivity.this.selectedFile = selectedFile;
                                        List<File> files = new ArrayList<>();

                                        files.add(SelectOptionActivity.this.selectedFile);

                                        startCrop(files);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        callback.onImagePickerError(e, PickerSource.GALLERY, FileUtils.getPickerType(SelectOptionActivity.this));
                                    }
                                    break;
                                case 7459:
                                    // 7459 is handed to the FileUtils camera-result handler.
                                    FileUtils.handleCameraResult(SelectOptionActivity.this, callback);
                                    break;
                                // Only 7460 reaches this default. With no data URI it is treated
                                // as a camera capture, and otherwise as a picked document.
                                default:
                                    if (data == null || data.getData() == null) {
                                        FileUtils.handleCameraResult(SelectOptionActivity.this, callback);
                                    } else {
                                        FileUtils.handlePickedDocument(data, SelectOptionActivity.this, callback);
                                    }
                                    break;
                            }
                        } else {
                            PickerSource imageSource;

                            switch (requestCode) {
                                case 7457:
                                    imageSource = PickerSource.DOCUMENTS;
                                    break;
                                case 7458:
                                    imageSource = PickerSource.GALLERY;
                                    break;
                                case 7459:
                                    imageSource = PickerSource.CAMERA;
                                    break;
                                default:
                                    if (data == null || data.getData() == null) {
                                        imageSource = PickerSource.CAMERA;
                                    } else {
                                        imageSource = PickerSource.DOCUMENTS;
                                    }
                                    break;
                            }
                            callback.onCanceled(imageSource, FileUtils.getPickerType(SelectOptionActivity.this));
                        }
                        break;
                }
            }
        }
        // Result code 96 is checked for every request code. It reads the Throwable that uCrop puts
        // under its error extra and logs its message.
        if (resultCode == 96)
            Log.i("Photos to Collage", ((Throwable) data.getSerializableExtra("com.yalantis.ucrop.Error")).getMessage());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_option);

        // Spinner-style dialog titled "Please Wait", built once per creation of the activity.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        nativeAdLayout = (LinearLayout) findViewById(R.id.nativeAdll);
        backButton = (ImageView) findViewById(R.id.ivBack);

        // The native ad is placed into the nativeAdLayout container found just above.
        NativeAdHelper.showNativeAd(SelectOptionActivity.this, nativeAdLayout, true);

        // Clears the chosen music, so a flow started from here begins with its default track.
        MyApplication.instance.setMusicData(null);

        singleLayout = (RelativeLayout) findViewById(R.id.singleRL);
        multipleLayout = (RelativeLayout) findViewById(R.id.multipleRL);


        // The multiple-image entry fixes the theme to MusicResource.Shine, stores its string name
        // as the current theme, then opens the gallery.
        multipleLayout.setOnClickListener(v -> {
            MyApplication.instance.selectedTheme = MusicResource.Shine;
            MyApplication.instance.setCurrentTheme(MyApplication.instance.selectedTheme.toString());

            NativeAdHelper.animateViewPop(multipleLayout);

            // Records multi-image mode in the static flag before GalleryActivity starts.
            MyApplication.isSingleImage = false;
            MyApplication.instance.setMusicData(null);
            startActivity(new Intent(SelectOptionActivity.this, GalleryActivity.class));
        });

        singleLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NativeAdHelper.animateViewPop(singleLayout);

                SelectOptionActivity activity = SelectOptionActivity.this;
                // Writes picker type 0 into default preferences. commit writes synchronously, so
                // the value is stored before the picker opens.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("pl.aprilapps.easyphotopicker.type", 0).commit();
                // Image picker over external media; its result returns with request code 7458 and
                // goes to resolve-then-crop.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 7458);
            }
        });

        videoLayout = (RelativeLayout) findViewById(R.id.videoRL);
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                NativeAdHelper.animateViewPop(videoLayout);
                // Below API 23 the permission is granted at install time, so the chooser opens
                // directly. From 23 on it opens only if the permission is already granted.
                // Otherwise the permission is requested with code 1 and this click opens nothing.
                // From 33 on the write permission is never granted, so there the read permission,
                // which reading the picked video needs, is the one checked and requested.
                final String storagePermission = Build.VERSION.SDK_INT >= 33 ? android.Manifest.permission.READ_EXTERNAL_STORAGE : android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
                if (Build.VERSION.SDK_INT < 23) {
                    final Intent pick = new Intent(Intent.ACTION_PICK);
                    pick.setType("video/*");
                    startActivityForResult(Intent.createChooser(pick, "Select Video"), 444);
                } else if (ContextCompat.checkSelfPermission(SelectOptionActivity.this, storagePermission) == PackageManager.PERMISSION_GRANTED) {

                    final Intent pick = new Intent(Intent.ACTION_PICK);
                    pick.setType("video/*");
                    startActivityForResult(Intent.createChooser(pick, "Select Video"), 444);
                    return;
                } else {
                    String[] permissions = {storagePermission};
                    ActivityCompat.requestPermissions(SelectOptionActivity.this, permissions, 1);
                }
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen and returns to whatever is below it on the back stack.
                finish();
            }
        });

    }

    /**
     * Runs on every return to this screen. It clears the music choice, both static image lists and
     * the selected-image list, so a finished or abandoned flow leaves nothing behind.
     */
    @Override
    public void onResume() {
        super.onResume();
        MyApplication.instance.setMusicData(null);
        MyApplication.imageList.clear();
        MyApplication.tempImageList.clear();
        MyApplication.instance.setSelectedImages(new ArrayList<ImageItem>());
    }

    /**
     * Builds the uCrop intent by hand from extras: input from files.get(0), so an empty list
     * throws. The output goes to cacheDir/CropImage.jpg, with a fixed 1:1 aspect and a result
     * limited to 1440 pixels per side. The result returns with request code 69. For example, a
     * 3000x2000 photo is cropped to a square and comes out no larger than 1440x1440.
     */
    public final void startCrop(List<File> files) {
        Uri source = Uri.fromFile(files.get(0));
        Uri destination = Uri.fromFile(new File(getCacheDir(), cropImageName));

        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putParcelable("com.yalantis.ucrop.InputUri", source);
        bundle.putParcelable("com.yalantis.ucrop.OutputUri", destination);
        bundle.putFloat("com.yalantis.ucrop.AspectRatioX", 1);
        bundle.putFloat("com.yalantis.ucrop.AspectRatioY", 1);
        bundle.putInt("com.yalantis.ucrop.MaxSizeX", 1440);
        bundle.putInt("com.yalantis.ucrop.MaxSizeY", 1440);


        Bundle optionsBundle = new Bundle();

        // Active widget color comes from the blue color resource; the output is JPEG.
        optionsBundle.putInt("com.yalantis.ucrop.UcropColorWidgetActive", getResources().getColor(R.color.blue));
        optionsBundle.putString("com.yalantis.ucrop.CompressionFormatName", Bitmap.CompressFormat.JPEG.name());

        // The option keys are merged into the same bundle, so one putExtras call carries input,
        // output, sizing and styling together.
        bundle.putAll(optionsBundle);

        // Targets UCropActivity directly by class, so no implicit intent resolution is involved.
        intent.setClass(SelectOptionActivity.this, UCropActivity.class);
        intent.putExtras(bundle);

        startActivityForResult(intent, 69);
    }
}
