package app.action;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.priratia.animationeffect.videomaker.Activity.AddEndTitleActivity;
import com.priratia.animationeffect.videomaker.MyApplication;

import e2.a_2;

import h2.q_2;

import java.io.File;

import helper.StringUtils;

import x2.d_2;

import y2.h_2;

import utils.StorageUtils;

/**
 * Image-load listener for an end-title row. It shows the download overlay while the title's file
 * is missing from storage.
 */
public class AddEndImageLoadListener implements d_2<Drawable> {

    public final AddEndTitleActivity.TitleAdapter.TitleViewHolder holder;
    public final AddEndTitleActivity.TitleAdapter owner;
    public final int position;

    public AddEndImageLoadListener(AddEndTitleActivity.TitleAdapter titleAdapter, int position, AddEndTitleActivity.TitleAdapter.TitleViewHolder titleViewHolder) {
        this.owner = titleAdapter;
        this.position = position;
        this.holder = titleViewHolder;
    }

    @Override
    public boolean a(q_2 exception, Object model, h_2<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean a(Drawable drawable, Object model, h_2<Drawable> target, a_2 dataSource, boolean isFirstResource) {
        // Row 0 never gets the overlay. Other rows check storage for the title's file.
        if (position > 0) {
            // The name keeps its leading slash: ".../a/b.png" gives "/b.png". A url without any
            // '/' makes lastIndexOf return -1, and substring then throws.
            String string = MyApplication.endTitleList.get(position).substring(MyApplication.endTitleList.get(position).lastIndexOf("/"));
            holder.downloadIcon.setVisibility(View.VISIBLE);
            File file = new File(StorageUtils.getStoragePath(owner.activity) + "titles/" + string);
            Log.e("sdsadshjds", StringUtils.newBuilder(" --- file name -> ").append(file.getAbsolutePath()).toString());
            // When the file is missing, the overlay and icon stay visible and the method returns
            // early.
            if (!file.exists()) {
                holder.semiTransparentView.setVisibility(View.VISIBLE);
                holder.downloadIcon.setVisibility(View.VISIBLE);
                return false;
            }
        }
        // Reached for row 0 or when the file already exists.
        holder.semiTransparentView.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.GONE);
        return false;
    }

}
