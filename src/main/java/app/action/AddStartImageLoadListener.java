package app.action;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.priratia.animationeffect.videomaker.Activity.AddStartTitleActivity;
import com.priratia.animationeffect.videomaker.MyApplication;

import e2.a_2;

import h2.q_2;

import java.io.File;

import helper.StringUtils;

import x2.d_2;

import y2.h_2;

import utils.StorageUtils;

public class AddStartImageLoadListener implements d_2<Drawable> {

    public final AddStartTitleActivity.TitleAdapter.TitleViewHolder holder;
    public final AddStartTitleActivity.TitleAdapter owner;
    public final int position;

    public AddStartImageLoadListener(AddStartTitleActivity.TitleAdapter titleAdapter, int position, AddStartTitleActivity.TitleAdapter.TitleViewHolder titleViewHolder) {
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
        if (this.position > 0) {
            String string = MyApplication.startTitleList.get(this.position).substring(MyApplication.startTitleList.get(this.position).lastIndexOf("/"));
            this.holder.downloadIcon.setVisibility(View.VISIBLE);
            File file = new File(StorageUtils.getStoragePath(this.owner.activity) + "titles/" + string);
            Log.e("sdsadshjds", StringUtils.newBuilder(" --- file name -> ").append(file.getAbsolutePath()).toString());
            if (!file.exists()) {
                this.holder.semiTransparentView.setVisibility(View.VISIBLE);
                this.holder.downloadIcon.setVisibility(View.VISIBLE);
                return false;
            }
        }
        this.holder.semiTransparentView.setVisibility(View.GONE);
        this.holder.downloadIcon.setVisibility(View.GONE);
        return false;
    }

}
