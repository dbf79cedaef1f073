package app.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;

import ads.nativead.NativeAdHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

/**
 * Lists the device's MP3 files from the media store, mixes in ad placeholder rows, and reports
 * taps to the listener passed at construction (or, made again by the framework, its activity).
 */
@SuppressLint("ValidFragment")
public class AudioSelectFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public Context context;
    public RecyclerView recyclerView;

    public AudioSelectListener listener;


    public ArrayList<AudioItem> audioList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_selectaudio, container, false);
        this.context = getActivity();
        if (this.listener == null) {
            this.listener = (AudioSelectListener) getActivity();
        }
        this.recyclerView = v.findViewById(R.id.gridview);

        // start or reattach the loader (id 15) that queries the device's music files.
        // initLoader checks first that no loader is being created and that it runs on the main
        // thread; either case throws instead of registering. An existing loader with id 15 is
        // reused and only bound to this fragment again.
        LoaderManager.getInstance(this).initLoader(15, null, this);
        return v;
    }


    /**
     * Only rows whose IS_MUSIC is non-zero, sorted by DATE_ADDED ascending. The null projection
     * returns all columns. (The loader manager refuses a loader that is a non-static inner member
     * class, since it would keep a reference to its enclosing object.)
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.DATE_ADDED);
    }

    /**
     * The listener arrives through this constructor. A fragment the framework makes again (after
     * a rotation or a process restore) uses the no-argument one and takes its activity instead.
     */
    @SuppressLint("ValidFragment")
    public AudioSelectFragment(AudioSelectListener listener) {
        this.listener = listener;
    }

    public AudioSelectFragment() {
    }


    public class AudioItem {

        public String path, type;

        /**
         * Only path and type are stored. The second argument is dropped.
         */
        public AudioItem(String path, String duration, String type) {
            this.path = path;
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Takes milliseconds. Zero, negative values, or 24 hours and above give "00:00". For example,
     * 3,725,000 ms is 3725 s, which prints as 1:02:05, and 125,000 ms prints as 02:05. Hours are
     * not padded, and digits follow the default locale.
     */
    public static String formatDuration(int duration) {
        if (duration <= 0 || duration >= (24 * 60 * 60 * 1000)) return "00:00";
        int totalSeconds = duration / 1000;
        int sec = totalSeconds % 60;
        int min = (totalSeconds / 60) % 60;
        int hour = totalSeconds / 3600;
        final StringBuilder builder = new StringBuilder();
        final Formatter formatter = new Formatter(builder, Locale.getDefault());
        return (hour > 0
                ? formatter.format("%d:%02d:%02d", new Object[]{hour, min, sec})
                : formatter.format("%02d:%02d", new Object[]{min, sec})).toString();
    }

    /**
     * Rebuilds the list for every delivered cursor. Any exception, including a null cursor, is
     * logged and leaves the previous adapter in place.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        audioList = new ArrayList<>();

        try {
            // loop on each audio file and add properted record of this audio file to array
            data.moveToFirst();
            do {
                try {
                    // Only the exact suffixes ".mp3" and ".MP3" pass. Mixed case such as ".Mp3" is
                    // skipped.
                    if (data.getString(data.getColumnIndex(MediaStore.Audio.Media.DATA)).endsWith(".mp3") || data.getString(data.getColumnIndex(MediaStore.Audio.Media.DATA)).endsWith(".MP3")) {
                        AudioItem audioItem = new AudioItem(data.getString(data.getColumnIndex(MediaStore.Audio.Media.DATA)), data.getString(data.getColumnIndex(MediaStore.Audio.Media.DURATION)), "audio");
                        // Any path containing "temp.mp3" anywhere is excluded.
                        if (!audioItem.path.contains("temp.mp3")) {
                            this.audioList.add(audioItem);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } while (data.moveToNext());

            Log.e("dsahdjksahdnja", " --- " + audioList.size());

            // every adInterval-th row becomes an ad placeholder
            ArrayList<AudioItem> rows = new ArrayList<>();
            int rowNumber = 1;
            // total counts the audio rows plus one ad after every adInterval - 1 of them, so every
            // audio row fits. An adInterval of 1 throws here, and 0 in the loop; either is caught
            // below, with no adapter set.
            int total = this.audioList.size() + (this.audioList.size() - 1) / (MyApplication.adInterval - 1);
            Log.e("Dsadsadjsahda", " total -> " + total);
            // For example, 12 items with an interval of 5 give a total of 14, with ads at
            // positions 5 and 10 and audio in cursor order everywhere else.
            if (this.audioList.size() > MyApplication.adInterval) {
                for (int i = 1; i <= total; i++) {
                    if (rowNumber % MyApplication.adInterval == 0) {
                        AudioItem audioItem = new AudioItem("", "", "ad");
                        rows.add(audioItem);
                    } else {
                        // Items are taken from the head, so cursor order is kept while audioList
                        // drains.
                        rows.add(this.audioList.get(0));
                        this.audioList.remove(0);
                    }
                    rowNumber = rowNumber + 1;
                }
            } else {
                // With adInterval items or fewer, the list is kept whole and exactly one ad goes
                // at the end.
                rows.addAll(this.audioList);

                AudioItem audioItem = new AudioItem("", "", "ad");
                rows.add(audioItem);
            }

            // From here on, the fragment, MyApplication and the new adapter all share this one
            // list instance.
            this.audioList.clear();
            this.audioList.addAll(rows);
            // This clears the list from the previous load, which an older adapter may still hold.
            MyApplication.audioList.clear();
            MyApplication.audioList = this.audioList;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(new AudioAdapter(audioList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is released here. The list keeps only strings read from the cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Positions include ad rows. The index passed to the listener is this adapter position.
     */
    public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {

        public ArrayList<AudioItem> items;
        /**
         * Starts at -1: no row is selected before a tap.
         */
        public int selectedPosition = -1;

        public AudioAdapter(ArrayList<AudioItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adepter_audio, parent, false);
            return new AudioViewHolder(v);
        }

        @Override
        public void onBindViewHolder(AudioViewHolder holder, int position) {

            Log.e("SAdshdjsada", " --> " + position + " type---> " + items.get(position).getType());

            // Every visibility is set on both branches because a recycled holder may have shown
            // the other kind of row.
            if (items.get(position).getType().equalsIgnoreCase("ad")) {
                holder.adLayout.setVisibility(View.GONE);
                holder.relRow.setVisibility(View.GONE);
                holder.adText.setVisibility(View.VISIBLE);
                // The ad container stays hidden until a native ad exists. Until then, only the
                // placeholder text shows.
                if (NativeAdHelper.nativeAd == null) {
                    holder.adLayout.setVisibility(View.GONE);
                } else {
                    NativeAdHelper.showNativeAd(AudioSelectFragment.this.getActivity(), holder.adLayout, false);
                    holder.adLayout.setVisibility(View.VISIBLE);
                }
            } else {
                holder.adText.setVisibility(View.GONE);
                holder.adLayout.setVisibility(View.GONE);
                holder.relRow.setVisibility(View.VISIBLE);

                File file = new File(items.get(position).path);
                String name = file.getName();
                // set name
                holder.nameText.setText(name);
                // A file without readable duration metadata throws here. The row then keeps
                // whatever duration text the holder last had.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(items.get(position).path);
                    String duration = AudioSelectFragment.formatDuration(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                    holder.durationText.setText("( " + duration + " )");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The icons follow the selection, as a recycled holder may have shown another row.
                holder.musicIcon.setVisibility(selectedPosition == position ? View.GONE : View.VISIBLE);
                holder.pauseIcon.setVisibility(View.GONE);
                holder.playButton.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
            }


            // Captures the bind-time position. The play area acts only on the row that is already
            // selected and reports isPlay 1.
            holder.playPauseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPosition == position) {
                        File file = new File(items.get(position).path);
                        listener.onAudioSelected(file.getAbsolutePath(), position, 1);
                    }
                }
            });

            // Selecting a row reports isPlay 0 and changes icons on this holder; the rebind that
            // follows sets every other holder's icons back.
            holder.rlMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    holder.musicIcon.setVisibility(View.GONE);
                    holder.pauseIcon.setVisibility(View.GONE);
                    holder.playButton.setVisibility(View.VISIBLE);
                    File file = new File(items.get(position).path);
                    listener.onAudioSelected(file.getAbsolutePath(), position, 0);
                    // notify observers that the data changed
                    notifyDataSetChanged();
                }
            });
        }

        public class AudioViewHolder extends RecyclerView.ViewHolder {

            public TextView nameText, durationText, adText;
            public ImageView playButton, musicIcon, pauseIcon;
            public LinearLayout rlMain, adLayout;
            public RelativeLayout playPauseLayout, relRow;

            public AudioViewHolder(View v) {
                super(v);
                relRow = v.findViewById(R.id.relRow);
                rlMain = v.findViewById(R.id.rl_main);
                adLayout = v.findViewById(R.id.llAd);
                playButton = v.findViewById(R.id.iv_play);
                musicIcon = v.findViewById(R.id.iv_music);
                playPauseLayout = v.findViewById(R.id.playpauese);
                pauseIcon = v.findViewById(R.id.iv_music_pause);

                nameText = v.findViewById(R.id.tv_musicname);
                durationText = v.findViewById(R.id.tv_musicduaration);
                adText = v.findViewById(R.id.txtSpaceForAd);

            }
        }
    }

    /**
     * isPlay is 0 for a row selection and 1 for a play tap on the already selected row.
     */
    public interface AudioSelectListener {
        void onAudioSelected(String path, int position, int isPlay);
    }


}
