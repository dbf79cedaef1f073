/*
 * Lets the user pick a music track from a three-page pager (an online list, the device's songs and
 * a file browser), previews it through the shared AudioPlayer singleton and passes the chosen path
 * to the cutter screen. The fragments report choices through the listener callbacks, which store
 * selectedPath, selectedIndex and playState, reveal the bottom player bar and call playAudio. Next
 * and prev step through MyApplication.audioList using selectedIndex. The back button, the back key
 * and a true cutter result finish the screen with RESULT_OK and a boolean "result" extra, true
 * only when the cutter returned true. An interstitial ad and a native ad are also requested on
 * create.
 */
package com.priratia.animationeffect.videomaker.music;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.audio.AudioSelectFragment;
import app.audio.FileSelectFragment;
import app.audio.MusicFragment;

import ads.nativead.NativeAdHelper;

import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;

import androidx.appcompat.app.AppCompatActivity;

import player.AudioPlayer;

import helper.StringUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class audio_activity_tab extends AppCompatActivity implements AudioSelectFragment.AudioSelectListener, MusicFragment.MusicLibraryListener, FileSelectFragment.FileChooserListener, WaveformView.WaveformListener {

    public ImageView pauseButton;
    public SeekBar seekBar;
    public LinearLayout addMusicCard;
    public LinearLayout bottomLayout;

    public ImageView playButton;
    public Context context;
    public ImageView nextButton;
    public ImageView prevButton;
    public ViewPager viewPager;
    public WaveformView waveformView;
    public TextView nameTextView;
    public AudioSelectFragment songsFragment;
    public FileSelectFragment fileFragment;
    public MusicFragment musicFragment;
    /**
     * -1 until a list callback arrives; a state of 0 means the choice is played at once, and
     * next/prev only play while it is 0.
     */
    public int playState = -1;
    public String selectedPath;
    /**
     * Index into MyApplication.audioList, set only by onAudioSelected; next and prev move it by
     * one.
     */
    public int selectedIndex = -1;
    /**
     * Set to "" when there is no neighbour in that direction, which the click handlers use as a
     * stop mark.
     */
    public String prevPath, nextPath;
    public ProgressBar progressBar;
    public TextView leftPointer, rightPointer;

    /**
     * The constructor creates the three fragments and stores them in the activity's fields, so
     * getItem hands out the same instances on every call.
     */
    public class AudioPagerAdapter extends FragmentPagerAdapter {
        public int devicePageCount;
        public AudioPagerAdapter(FragmentManager fm, int devicePageCount) {
            super(fm);
            audio_activity_tab.this.songsFragment = new AudioSelectFragment(audio_activity_tab.this);
            audio_activity_tab.this.fileFragment = new FileSelectFragment(audio_activity_tab.this);
            audio_activity_tab.this.musicFragment = new MusicFragment(audio_activity_tab.this);
            this.devicePageCount = devicePageCount;
        }

        /**
         * Page 0 is the online list; the devicePageCount pages after it are the device's: its songs,
         * then the file browser.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return musicFragment;
            }
            // Any position other than 0 and 1 yields the file browser.
            return position == 1 ? songsFragment : fileFragment;
        }

        @Override
        public int getCount() {
            // With devicePageCount 2, as passed in onCreate, the pager has three pages.
            return 1 + devicePageCount;
        }
    }

    /**
     * After each close, the callback calls loadAd again, so another full-screen ad is requested.
     * Nothing happens while MyApplication.interstitialAd is null.
     */
    public void loadAd() {
        if (MyApplication.interstitialAd != null) {
            MyApplication.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadAd();
                }
                @Override public void onAdFailedToLoad(int errorCode) { }
                @Override public void onAdLeftApplication() { }
                @Override public void onAdLoaded() { Log.e("onAdLoaded: ", "Admopb ad ;load"); }
                @Override public void onAdOpened() { }
                @Override public void onAdClicked() { }
            });
            AdRequest adRequest = StringUtils.buildAdRequest();
            MyApplication.interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Releases the previous playback, then binds a new source and this screen's controls to the
     * singleton player and starts it. Exceptions from release or setup are printed and swallowed,
     * so a bad path shows its name without playing. The path must contain a "/", or substring(-1)
     * throws before the player is touched.
     */
    public final void playAudio(String path) {
        selectedPath = path;
        // The name keeps its leading slash: "/music/a.mp3" shows "/a.mp3".
        String name = path.substring(path.lastIndexOf("/"));
        nameTextView.setText(name);
        try {
            AudioPlayer.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AudioPlayer player = AudioPlayer.getInstance();
            Uri uri = Uri.parse(path);
            player.setSource(this, uri);
            player.setPlayButton(this.playButton);
            player.setPauseButton(this.pauseButton);
            player.setSeekBar(this.seekBar);
            // When the player already draws its own UI, the elapsed-time view is not attached and
            // only a warning is logged; the duration view is bound either way.
            if (player.usingDefaultUi) {
                Log.w("AudioPlayer", "Already using default UI. Setting play time will have no effect");
            } else {
                player.playTimeView = this.leftPointer;
                player.updatePlayTime(0);
            }
            player.setDurationView(this.rightPointer);
            AudioPlayer.getInstance().play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and releases the singleton so playback does not outlive this screen.
     */
    @Override
    public void onDestroy() {
        AudioPlayer.getInstance().stop();
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    /**
     * The waveform view is registered as a listener, but its drag and zoom callbacks do nothing
     * here.
     */
    @Override
    public void onWaveformDrag(float value) {
    }

    @Override
    public void onWaveformDragEnd(float value) {
    }

    @Override
    public void onWaveformDragStart(float value) {
    }

    @Override
    public void onWaveformZoomIn() {
    }

    @Override
    public void onWaveformZoomOut() {
    }

    @Override
    public void onFileChosen(String path, int position) {
        // The browser's positions are not rows of the song list, so next/prev are hidden here too.
        if (this.bottomLayout.getVisibility() == View.GONE) {
            this.bottomLayout.setVisibility(View.VISIBLE);
        }
        this.nextButton.setVisibility(View.GONE);
        this.prevButton.setVisibility(View.GONE);
        selectedPath = path;
        playAudio(path);
    }

    /**
     * Keeps the row position so next/prev can walk the song list; with a state other than 0 the
     * choice is stored and the bar shown, but nothing plays.
     */
    @Override
    public void onAudioSelected(String path, int position, int state) {
        selectedPath = path;
        selectedIndex = position;
        this.nextButton.setVisibility(View.VISIBLE);
        this.prevButton.setVisibility(View.VISIBLE);
        if (this.bottomLayout.getVisibility() == View.GONE) {
            this.bottomLayout.setVisibility(View.VISIBLE);
        }
        playState = state;
        if (state == 0) {
            playAudio(path);
        }
    }

    /**
     * This callback's position is not stored, so next/prev are hidden, as for the file browser.
     */
    @Override
    public void onAudioPlayed(String path, int position, int state) {
        if (this.bottomLayout.getVisibility() == View.GONE) {
            this.bottomLayout.setVisibility(View.VISIBLE);
        }
        this.nextButton.setVisibility(View.GONE);
        this.prevButton.setVisibility(View.GONE);
        selectedPath = path;
        if (state == 0) {
            playAudio(path);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 4444 is the request code used when the add-music card opens
        // Crop_cutteraudio_activity. Only a true "result" from it is forwarded upward, and then
        // this screen closes.
        if (resultCode == RESULT_OK) {
            Log.e("ASdsajdksaj", " =-- " + requestCode);
            if (requestCode == 4444 && intent.getBooleanExtra("result", false)) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result", true);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }
    }

    /**
     * Stops playback and reports "result" false; the code stays RESULT_OK, so the caller must read
     * the extra to tell a cancel from a pick.
     */
    @Override
    public void onBackPressed() {
        AudioPlayer.getInstance().stop();
        AudioPlayer.getInstance().release();
        Intent intent = new Intent();
        intent.putExtra("result", false);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_audio_tab);

        loadAd();
        this.context = this;
        NativeAdHelper.showNativeAd(this, null, true);
        this.waveformView = findViewById(R.id.waveform);
        this.waveformView.setListener(this);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("result", false);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        this.progressBar = findViewById(R.id.progress_bar1);
        this.seekBar = findViewById(R.id.seekbar_music);
        this.pauseButton = findViewById(R.id.iv_music_pause);
        this.playButton = findViewById(R.id.iv_play);
        this.addMusicCard = findViewById(R.id.card_add_music);
        this.viewPager = findViewById(R.id.viewPager);
        this.leftPointer = findViewById(R.id.left_pointer_music);
        this.rightPointer = findViewById(R.id.right_pointer_music);
        nameTextView = findViewById(R.id.txtName);

        this.bottomLayout = findViewById(R.id.botoomm);
        this.nextButton = findViewById(R.id.iv_next);
        this.prevButton = findViewById(R.id.iv_prev);
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Example with five songs: at index 4 nextPath is "" and nothing changes; at index
                // 2 it takes entry 3's path and the index becomes 3.
                if (selectedIndex == MyApplication.audioList.size() - 1) {
                    nextPath = "";
                } else {
                    nextPath = MyApplication.audioList.get(selectedIndex + 1).path;
                }
                if (!nextPath.equalsIgnoreCase("")) {
                    // The index moves even when playState is not 0, so the selection advances
                    // silently without playing.
                    selectedIndex = selectedIndex + 1;
                    if (playState == 0) {
                        playAudio(nextPath);
                    }
                }
            }
        });
        this.prevButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // At index 0 there is no earlier song, so prevPath is "" and the click does
                // nothing.
                if (selectedIndex == 0) {
                    prevPath = "";
                } else {
                    prevPath = MyApplication.audioList.get(selectedIndex - 1).path;
                }
                if (!prevPath.equalsIgnoreCase("")) {
                    selectedIndex = selectedIndex - 1;
                    if (playState == 0) {
                        playAudio(prevPath);
                    }
                }
            }
        });
        // Hidden until the first selection callback shows it.
        this.bottomLayout.setVisibility(View.GONE);
        LinearLayout onlineTab = findViewById(R.id.llOnline);
        LinearLayout fileTab = findViewById(R.id.llFileExp);
        View fileDivider = findViewById(R.id.divider_file);
        View onlineDivider = findViewById(R.id.divider_online);
        onlineTab.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                viewPager.setCurrentItem(0, true);
            }
        });
        fileTab.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                viewPager.setCurrentItem(1, true);
            }
        });
        viewPager.setCurrentItem(1);
        // The dividers start by marking the online tab, the same state onPageSelected sets for
        // page 0.
        fileDivider.setVisibility(View.GONE);
        onlineDivider.setVisibility(View.VISIBLE);
        AudioPagerAdapter pagerAdapter = new AudioPagerAdapter(getSupportFragmentManager(), 2);
        viewPager.setAdapter(pagerAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            // Page 0 marks the online tab; both device pages, 1 and 2, mark the file tab.
            public void onPageSelected(int position) {
                if (position == 0) {
                    fileDivider.setVisibility(View.GONE);
                    onlineDivider.setVisibility(View.VISIBLE);
                    return;
                }
                fileDivider.setVisibility(View.VISIBLE);
                onlineDivider.setVisibility(View.GONE);
            }
        });
        this.addMusicCard.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // A selection is required; the preview is stopped, the full path goes as "pos" and
                // the part after the last slash as "name", so "/sd/a.mp3" sends "a.mp3". Request
                // code 4444 is matched in onActivityResult.
                if (selectedPath != null) {
                    AudioPlayer.getInstance().stop();
                    String fileName = selectedPath.substring(selectedPath.lastIndexOf("/") + 1);
                    Log.e("DSsadsahdsaj", " === " + fileName);
                    Intent intent = new Intent(audio_activity_tab.this, Crop_cutteraudio_activity.class);
                    intent.putExtra("pos", selectedPath);
                    intent.putExtra("name", fileName);
                    startActivityForResult(intent, 4444);
                    return;
                }
                Toast.makeText(audio_activity_tab.this.context, "Please Select Audio File", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
