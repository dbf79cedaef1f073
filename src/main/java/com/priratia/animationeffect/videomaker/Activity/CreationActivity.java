/*
 * Shows the exported videos as a list and opens the one tapped. loadVideos rebuilds the shared
 * videoList, which the inner VideoAdapter reads by position, so the adapter must exist before the
 * first onResume. Each tap builds an OpenVideoViewTask for that row, which runs either as the
 * interstitial's listener or directly through onAdClosed.
 */
package com.priratia.animationeffect.videomaker.Activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import ads.nativead.NativeAdHelper;
import app.action.OpenVideoViewTask;
import androidx.appcompat.app.AppCompatActivity;
import helper.StringUtils;
import utils.StorageUtils;

/**
 * My creations: the mp4 files of the creations folder, newest first. A tap opens the video in
 * VideoViewActivity as a return visit, after the interstitial when one is loaded.
 */
public class CreationActivity extends AppCompatActivity {

    /**
     * Filled by loadVideos and read by the adapter by position, so each change to it must be
     * followed by notifyDataSetChanged.
     */
    public ArrayList<VideoItem> videoList = new ArrayList<>();
    public VideoAdapter adapter;
    public RecyclerView recyclerView;
    public TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);
        recyclerView = findViewById(R.id.rv_creation);
        emptyView = findViewById(R.id.tv_no_video);
        findViewById(R.id.iv_back).setOnClickListener(view -> onBackPressed());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Created here, before onResume first calls loadVideos, which notifies this adapter.
        adapter = new VideoAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each return, so a video exported meanwhile shows up.
        loadVideos();
    }

    /** Lists the mp4 files of the creations folder, the most recently modified first. */
    public void loadVideos() {
        videoList.clear();
        // listFiles returns null when the folder is missing or unreadable; the list then stays
        // empty and the empty view shows.
        File[] files = new File(StorageUtils.getOutputPath(this)).listFiles();
        if (files != null) {
            for (File file : files) {
                // Lowercasing lets names ending in ".MP4" match too, and isFile skips folders.
                if (file.isFile() && file.getName().toLowerCase().endsWith(".mp4")) {
                    videoList.add(new VideoItem(file));
                }
            }
        }
        // Comparing b to a sorts in descending order, so a file modified at 200 comes before one
        // at 100; Long.compare avoids the overflow a subtraction cast to int could give.
        Collections.sort(videoList, (a, b) -> Long.compare(b.modified, a.modified));
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(videoList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** One exported video. */
    public static class VideoItem {
        public final String path;
        public final String name;
        public final long modified;

        public VideoItem(File file) {
            this.path = file.getAbsolutePath();
            this.name = file.getName();
            this.modified = file.lastModified();
        }
    }

    public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {
        public final CreationActivity creationActivity;

        public VideoAdapter(CreationActivity creationActivity) {
            this.creationActivity = creationActivity;
        }

        @NonNull
        @Override
        public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VideoHolder(StringUtils.inflate(parent, R.layout.row_creation, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
            VideoItem item = videoList.get(position);
            holder.nameView.setText(item.name);
            // The pattern shows day, short month name, year and 24-hour time, taken from the
            // file's last-modified milliseconds.
            holder.dateView.setText(DateFormat.format("dd MMM yyyy, HH:mm", item.modified));
            Glide.with(creationActivity).load(item.path).into(holder.thumbView);
            holder.itemView.setOnClickListener(view -> {
                // The position is read at tap time rather than captured at bind time, because rows
                // can shift after binding. It is NO_POSITION while the row is being removed or the
                // data changed without a new layout.
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                // The task receives the adapter and the row index, and does its work in
                // onAdClosed.
                OpenVideoViewTask task = new OpenVideoViewTask(this, index);
                // When an interstitial is loaded, the task becomes its listener and opens the
                // video once the ad closes. Otherwise the row pops and onAdClosed is called
                // directly, so both cases take the same path.
                if (MyApplication.interstitialAd != null && MyApplication.interstitialAd.isLoaded()) {
                    MyApplication.interstitialAd.setAdListener(task);
                    MyApplication.interstitialAd.show();
                } else {
                    NativeAdHelper.animateViewPop(view);
                    task.onAdClosed();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counted from videoList, so the adapter stays in step with each loadVideos pass.
            return videoList.size();
        }

        public class VideoHolder extends RecyclerView.ViewHolder {
            public final ImageView thumbView;
            public final TextView nameView;
            public final TextView dateView;

            public VideoHolder(View itemView) {
                super(itemView);
                thumbView = itemView.findViewById(R.id.iv_thumb);
                nameView = itemView.findViewById(R.id.tv_video_name);
                dateView = itemView.findViewById(R.id.tv_video_date);
            }
        }
    }
}
