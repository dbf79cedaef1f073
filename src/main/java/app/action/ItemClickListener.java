/*
 * Handles a tap on one sticker category. It takes the category name from the folder that holds the
 * category's thumbnail and marks that category as the only selected one. It then loads that
 * category's sticker files and refreshes both the category list and the sticker list.
 */
package app.action;

import android.util.Log;
import android.view.View;

import java.io.File;

import com.priratia.animationeffect.videomaker.Activity.SelectEffectActivity;

public class ItemClickListener implements View.OnClickListener {

    private final SelectEffectActivity.StickerCategoryAdapter adapter;
    private final int position;

    public ItemClickListener(SelectEffectActivity.StickerCategoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The category name is the folder that holds the category's thumb.png.
        String name = new File(adapter.selectEffect.stickerCategories.get(position).thumbPath).getParentFile().getName();
        Log.e("onClick: ", name);
        // Every flag is cleared first, so exactly one category stays selected, even when the
        // tapped one was already selected.
        for (int i = 0; i < adapter.selectEffect.stickerCategories.size(); i++) {
            adapter.selectEffect.stickerCategories.get(i).selected = false;
        }

        adapter.selectEffect.stickerCategories.get(position).selected = true;
        adapter.selectEffect.loadStickerFiles(name);
        adapter.notifyDataSetChanged();
        adapter.selectEffect.stickerAdapter.notifyDataSetChanged();
    }
}
