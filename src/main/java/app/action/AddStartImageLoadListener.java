/*
 * Glide listener for one start-title thumbnail row. Once the image is ready, it shows or hides the
 * row's semi-transparent cover and download icon. The choice depends on whether the full-size
 * frame for that row already exists in the "titles/" folder under the storage path. Row 0 always
 * has both hidden. Both callbacks return false, so Glide still delivers the drawable itself.
 */
package app.action;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.priratia.animationeffect.videomaker.Activity.AddStartTitleActivity;
import com.priratia.animationeffect.videomaker.MyApplication;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import helper.StringUtils;

import utils.StorageUtils;

public class AddStartImageLoadListener implements RequestListener<Drawable> {

    /**
     * Row views whose overlay visibility this listener sets.
     */
    public final AddStartTitleActivity.TitleAdapter.TitleViewHolder holder;
    public final AddStartTitleActivity.TitleAdapter owner;
    public final int position;

    public AddStartImageLoadListener(AddStartTitleActivity.TitleAdapter titleAdapter, int position, AddStartTitleActivity.TitleAdapter.TitleViewHolder titleViewHolder) {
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
        if (this.position > 0) {
            // The leading slash is kept, so an entry "a/b/f1.png" gives "/f1.png". An entry with
            // no slash gives index -1, and substring then throws.
            String fileName = MyApplication.startFrameBigList.get(this.position).substring(MyApplication.startFrameBigList.get(this.position).lastIndexOf("/"));
            this.holder.downloadImage.setVisibility(View.VISIBLE);
            File file = new File(StorageUtils.getStoragePath(this.holder.itemView.getContext()) + "titles/" + fileName);
            Log.e("sdsadshjds", StringUtils.newBuilder(" --- file name -> ").append(file.getAbsolutePath()).toString());
            // When the file is missing, the cover and icon stay visible and the row reads as not
            // yet downloaded.
            if (!file.exists()) {
                this.holder.viewSemiTrans.setVisibility(View.VISIBLE);
                this.holder.downloadImage.setVisibility(View.VISIBLE);
                return false;
            }
        }
        // Reached for row 0 and for rows whose file already exists.
        this.holder.viewSemiTrans.setVisibility(View.GONE);
        this.holder.downloadImage.setVisibility(View.GONE);
        return false;
    }

}
