package com.priratia.animationeffect.videomaker;

import android.app.Application;

import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import model.AdItem;
import model.ImageItem;
import models.MusicData;
import music.MusicResource;

/**
 * The Application: holds the lists, ad units and settings that the screens share.
 */
public class MyApplication extends Application {
    public static MyApplication instance;

    /** The app's server; read from the base_url string resource in onCreate. */
    public static String baseUrl;
    public static String framesApi = "Get_Start_Frame";
    public static String endTitleApi = "Get_End_Frame";

    // Title frames: index 0 is the local frame from titles.zip, the server's follow.
    public static ArrayList<String> startFrameBigList = new ArrayList<>();
    public static ArrayList<String> startFrameSmallList = new ArrayList<>();
    public static ArrayList<String> endFrameBigList = new ArrayList<>();
    public static ArrayList<String> endFrameSmallList = new ArrayList<>();

    public static ArrayList<AdItem> moreAppsList = new ArrayList<>();

    // Ads: one interstitial shared by every screen.
    public static InterstitialAd interstitialAd;
    public static String interstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712";
    public static String nativeAdUnitId = "ca-app-pub-3940256099942544/2247696110";
    public static String bannerAdUnitId = "ca-app-pub-3940256099942544/6300978111";
    public static String rewardedAdId = "ca-app-pub-3940256099942544/5224354917";
    /** Every adInterval-th list row is an ad, and every adInterval-th tap shows one. */
    public static int adInterval = 5;
    public static boolean adShowing = false;

    public static ArrayList<String> imageList = new ArrayList<>();
    public static ArrayList<String> tempImageList = new ArrayList<>();
    public static boolean isSingleImage = false;

    // -- members of the photo and video screens --
    public static boolean needsRestart = false;
    public static boolean isRestarting = false;

    /** The chosen style; its name names the folder of the rendered frames. */
    public MusicResource selectedTheme = MusicResource.Shine;
    public String currentTheme = MusicResource.Shine.toString();
    private MusicData musicData;
    public boolean customMusicSelected = false;
    public boolean isEditMode = false;
    public boolean isTitleAdded = false;
    /** Seconds each photo shows. */
    public float frameDuration = 2.0f;
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    /** The rendered frames, in play order, as they are made. */
    public ArrayList<String> videoImages = new ArrayList<>();

    /** The gallery's picks in tap order, and their source paths (an image tapped twice is in twice). */
    public static ArrayList<model.SelectedItem> selectedItems = new ArrayList<>();
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    /** True while ArrangeActivity is showing the list it was opened with. */
    public boolean isArranging = false;
    /** The gallery has shown the count without the two title images once. */
    public boolean titleShown = false;

    public void addImage(ImageItem item) {
        selectedImages.add(item);
    }

    public void removeImageAt(int index) {
        selectedImages.remove(index);
    }

    public void addSelectedImages(ArrayList<ImageItem> items) {
        selectedImages.addAll(items);
    }

    /** The first photo whose frames must be made again; Integer.MAX_VALUE when none is. */
    public int minPosition = Integer.MAX_VALUE;
    /** The theme whose rendered frames are in AppStorage.getFolder(currentFolder). */
    public String currentFolder = MusicResource.Shine.toString();
    /** Ready-made clips for a concat pass (none are made in the many-photo flow). */
    public ArrayList<String> videoList = new ArrayList<>();

    /** Forgets the finished creation, so the next one starts with no photos or frames. */
    public void resetData() {
        selectedImages = new ArrayList<>();
        videoImages = new ArrayList<>();
        videoList.clear();
        minPosition = Integer.MAX_VALUE;
        isEditMode = false;
        isTitleAdded = false;
    }

    /** Set when a track is picked on the video screen. */
    public boolean audioChanged = false;

    /** The device's songs as the music screen lists them (ad rows included), for next/prev. */
    public static ArrayList<app.audio.AudioSelectFragment.AudioItem> audioList = new ArrayList<>();

    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    public void setSelectedImages(ArrayList<ImageItem> images) {
        selectedImages = images;
    }

    public MusicData getMusicData() {
        return musicData;
    }

    public void setMusicData(MusicData music) {
        musicData = music;
    }

    public String getCurrentTheme() {
        return currentTheme;
    }

    public void setCurrentTheme(String theme) {
        currentTheme = theme;
    }

    public float getFrameDuration() {
        return frameDuration;
    }

    public void setFrameDuration(float seconds) {
        frameDuration = seconds;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        baseUrl = getString(R.string.base_url);
    }
}
