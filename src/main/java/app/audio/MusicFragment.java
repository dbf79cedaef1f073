/*
 * Fetches the music list by posting the app's package name to the server's Get_Music endpoint
 * through Volley, with MusicResponseHandler handling both the reply and any error. A tap on a
 * track row marks it selected and reports its URL to the listener with isPlay 0. Once a local file
 * exists, the row also reports the file path with isPlay 1. Downloads run on a background thread
 * into the music folder, and their results are applied on the main thread through mainHandler.
 * musicTracks is static, so every instance shares the last list received.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ads.nativead.NativeAdHelper;
import music.MusicTrack;
import utils.StorageUtils;

/**
 * The server's music list. A tap on a track plays it from its URL and downloads it into the app's
 * music folder; once the file is there, it becomes the track the add-music card cuts.
 */
@SuppressLint("ValidFragment")
public class MusicFragment extends Fragment {

    /** The tracks of the last list the server sent. */
    public static ArrayList<MusicTrack> musicTracks = new ArrayList<>();

    /**
     * Set from getActivity in onCreateView and null before then. musicDirectory and download both
     * read it, so they need the view to have been created.
     */
    public Context context;
    public RecyclerView recyclerView;
    public View loadingView;
    /**
     * The rows shown. An item's index here is the position compared with the adapter's selection
     * once its download ends.
     */
    public ArrayList<PlaylistItem> audioList = new ArrayList<>();
    public MusicLibraryListener listener;
    /**
     * Carries download results back to the main thread, where views and adapters may be touched.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The listener arrives through this constructor, like the other pages of the music screen. A
     * fragment the framework makes again (after a rotation or a process restore) uses the
     * no-argument one and takes its activity instead.
     */
    @SuppressLint("ValidFragment")
    public MusicFragment(MusicLibraryListener listener) {
        this.listener = listener;
    }

    public MusicFragment() {
    }

    /** A row: a track's URL, or an ad placeholder (type "ad"). */
    public class PlaylistItem {
        public String path;
        public String type;
        /** The downloaded file, once there. */
        public File file;
        /**
         * True while a download thread for this row is running. This stops a second tap from
         * starting another download.
         */
        public boolean downloading;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        context = getActivity();
        // Only a fragment made through the no-argument constructor lacks a listener here. The cast
        // throws ClassCastException if the activity does not implement MusicLibraryListener.
        if (listener == null) {
            listener = (MusicLibraryListener) getActivity();
        }
        recyclerView = view.findViewById(R.id.rv_music);
        loadingView = view.findViewById(R.id.pb_loading);
        // Replaced on each view creation, so rows from an earlier view do not carry over.
        audioList = new ArrayList<>();
        MusicResponseHandler handler = new MusicResponseHandler(this);
        // The same handler object serves as both the success listener and the error listener.
        StringRequest request = new StringRequest(Request.Method.POST, MyApplication.baseUrl + "Get_Music", handler, handler) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("package_name", context.getPackageName());
                return params;
            }
        };
        Volley.newRequestQueue(context).add(request);
        return view;
    }

    /** Where downloaded tracks are kept: "music" in the app's downloads root. */
    public File musicDirectory() {
        // getStoragePath's result is joined directly with "music", so it must end with a
        // separator. mkdirs does nothing when the folder already exists.
        File dir = new File(StorageUtils.getStoragePath(context) + "music");
        dir.mkdirs();
        return dir;
    }

    /**
     * Matches the track's assets field against the row's URL by exact string equality. Returns
     * null when the URL is not in the last list, and the row then falls back to showing the file
     * name.
     */
    public MusicTrack trackFor(String url) {
        for (MusicTrack track : musicTracks) {
            if (track.assets.equals(url)) {
                return track;
            }
        }
        return null;
    }

    /**
     * Downloads the row's track (to a ".part" file, renamed when complete), then hands the file to
     * the listener if the row is still the selected one.
     */
    public void download(PlaylistItem item, MusicAdapter adapter) {
        // The file name is the URL text after its last slash, so .../songs/rain.mp3 gives
        // rain.mp3. A URL with no slash keeps the whole string.
        String name = item.path.substring(item.path.lastIndexOf('/') + 1);
        File target = new File(musicDirectory(), name);
        item.downloading = true;
        // Rebinds so the row's progress bar is visible before the thread starts.
        adapter.notifyDataSetChanged();
        new Thread(() -> {
            File result = null;
            // Writing to a .part file means an interrupted download never sits under the target's
            // name.
            File part = new File(target.getPath() + ".part");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(item.path).openConnection();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    connection.disconnect();
                }
                // If the rename fails, result stays null and the row is treated as having no file.
                if (part.renameTo(target)) {
                    result = target;
                }
            } catch (Exception e) {
                Log.e("MusicFragment", "Download failed: " + item.path, e);
                // Any failure, including an HTTP error status that makes getInputStream throw,
                // deletes the partial file and leaves result null.
                part.delete();
            }
            // Copied into an effectively final local so the posted lambda can capture it.
            File file = result;
            mainHandler.post(() -> {
                item.downloading = false;
                item.file = file;
                adapter.notifyDataSetChanged();
                // The row's index is looked up again when the download ends. The file is reported
                // with isPlay 1 when that index equals the selection, so a download does not
                // override a row tapped in the meantime.
                int position = audioList.indexOf(item);
                if (file != null && adapter.selectedPosition == position) {
                    listener.onAudioPlayed(file.getAbsolutePath(), position, 1);
                }
            });
        }).start();
    }

    public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {

        public ArrayList<PlaylistItem> items;
        /**
         * -1 means no row has been selected yet.
         */
        public int selectedPosition = -1;

        public MusicAdapter(ArrayList<PlaylistItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adepter_audio, parent, false);
            return new MusicViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MusicViewHolder holder, int position) {
            PlaylistItem item = items.get(position);
            // An ad row hides the track layout and clears the click listener, because a recycled
            // holder may still carry one from a track row.
            if (item.type.equalsIgnoreCase("ad")) {
                holder.relRow.setVisibility(View.GONE);
                holder.adText.setVisibility(View.VISIBLE);
                // With no loaded native ad, the ad container is hidden but the placeholder text
                // stays visible.
                if (NativeAdHelper.nativeAd == null) {
                    holder.adLayout.setVisibility(View.GONE);
                } else {
                    NativeAdHelper.showNativeAd(getActivity(), holder.adLayout, false);
                    holder.adLayout.setVisibility(View.VISIBLE);
                }
                holder.rlMain.setOnClickListener(null);
                return;
            }
            // Ad views are hidden explicitly because this holder may have shown an ad row before.
            holder.adText.setVisibility(View.GONE);
            holder.adLayout.setVisibility(View.GONE);
            holder.relRow.setVisibility(View.VISIBLE);
            MusicTrack track = trackFor(item.path);
            holder.nameText.setText(track != null ? track.title : item.path.substring(item.path.lastIndexOf('/') + 1));
            holder.durationText.setText(track != null ? "( " + track.duration + " )" : "");
            boolean selected = position == selectedPosition;
            // The selected row shows the play icon in place of the music icon.
            holder.musicIcon.setVisibility(selected ? View.GONE : View.VISIBLE);
            holder.playButton.setVisibility(selected ? View.VISIBLE : View.GONE);
            holder.pauseIcon.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(item.downloading ? View.VISIBLE : View.GONE);
            holder.rlMain.setOnClickListener(v -> {
                selectedPosition = position;
                notifyDataSetChanged();
                // Played from its URL at once; the file follows when the download ends.
                listener.onAudioPlayed(item.path, position, 0);
                // An existing file is reported right after the URL. Otherwise a download starts,
                // unless one is already running for this row, and download reports the file when
                // it finishes.
                if (item.file != null && item.file.exists()) {
                    listener.onAudioPlayed(item.file.getAbsolutePath(), position, 1);
                } else if (!item.downloading) {
                    download(item, this);
                }
            });
        }

        public class MusicViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText, durationText, adText;
            public ImageView playButton, musicIcon, pauseIcon;
            public LinearLayout rlMain, adLayout;
            public RelativeLayout relRow;
            public ProgressBar downloadProgress;

            public MusicViewHolder(View v) {
                super(v);
                relRow = v.findViewById(R.id.relRow);
                rlMain = v.findViewById(R.id.rl_main);
                adLayout = v.findViewById(R.id.llAd);
                playButton = v.findViewById(R.id.iv_play);
                musicIcon = v.findViewById(R.id.iv_music);
                pauseIcon = v.findViewById(R.id.iv_music_pause);
                nameText = v.findViewById(R.id.tv_musicname);
                durationText = v.findViewById(R.id.tv_musicduaration);
                adText = v.findViewById(R.id.txtSpaceForAd);
                downloadProgress = v.findViewById(R.id.pb_download);
            }
        }
    }

    /**
     * isPlay 0: play this (a URL); isPlay 1: this downloaded file is the selected track.
     */
    public interface MusicLibraryListener {
        void onAudioPlayed(String path, int position, int isPlay);
    }
}
