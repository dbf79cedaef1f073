package app.action;

import android.util.Log;
import android.view.View;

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
        // The category name is split element 7. For "/a/b/c/d/e/f/g" the leading slash gives an
        // empty element 0, so element 7 is "g". Shorter paths throw
        // ArrayIndexOutOfBoundsException.
        String[] split = adapter.selectEffect.categories.get(position).path.split("/");
        Log.e("onClick: ", split[7]);
        // All categories are cleared first, so only the clicked one stays selected.
        for (int i = 0; i < adapter.selectEffect.categories.size(); i++) {
            adapter.selectEffect.categories.get(i).selected = false;
        }

        adapter.selectEffect.categories.get(position).selected = true;
        adapter.selectEffect.loadCategory(split[7]);
        adapter.observable.notifyChanged();
        adapter.selectEffect.stickerAdapter.observable.notifyChanged();
    }
}
