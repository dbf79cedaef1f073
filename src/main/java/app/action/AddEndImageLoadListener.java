/*
 * Glide listener for one end-title thumbnail row. Once the image is ready, it shows or hides the
 * row's semi-transparent cover and download icon. The choice depends on whether the full-size
 * frame for that row is already saved in the "titles/" folder under the storage path. Row 0 never
 * gets the cover. Both callbacks return false, so Glide still handles the result as usual.
 */
package app.action;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.priratia.animationeffect.videomaker.Activity.AddEndTitleActivity;
import com.priratia.animationeffect.videomaker.MyApplication;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import helper.StringUtils;

import utils.StorageUtils;

public class AddEndImageLoadListener implements RequestListener<Drawable> {

    /**
     * Row views whose overlay visibility this listener sets.
     */
    public final AddEndTitleActivity.TitleAdapter.TitleViewHolder holder;
    public final AddEndTitleActivity.TitleAdapter owner;
    public final int position;

    public AddEndImageLoadListener(AddEndTitleActivity.TitleAdapter titleAdapter, int position, AddEndTitleActivity.TitleAdapter.TitleViewHolder titleViewHolder) {
        this.owner = titleAdapter;
        this.position = position;
        this.holder = titleViewHolder;
    }

    @Override
    public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Row 0 skips the file check and falls through to hide the cover and icon.
        if (position > 0) {
            // The leading slash is kept, so an entry "a/b/f1.png" gives "/f1.png". An entry with
            // no slash gives index -1, and substring then throws.
            String fileName = MyApplication.endFrameBigList.get(position).substring(MyApplication.endFrameBigList.get(position).lastIndexOf("/"));
            holder.imgDownload.setVisibility(View.VISIBLE);
            File file = new File(StorageUtils.getStoragePath(holder.itemView.getContext()) + "titles/" + fileName);
            Log.e("sdsadshjds", StringUtils.newBuilder(" --- file name -> ").append(file.getAbsolutePath()).toString());
            // When the file is missing, the cover and icon stay visible and the row reads as not
            // yet downloaded.
            if (!file.exists()) {
                holder.viewSemiTrans.setVisibility(View.VISIBLE);
                holder.imgDownload.setVisibility(View.VISIBLE);
                return false;
            }
        }
        // Reached for row 0 and for rows whose file already exists.
        holder.viewSemiTrans.setVisibility(View.GONE);
        holder.imgDownload.setVisibility(View.GONE);
        return false;
    }

}
