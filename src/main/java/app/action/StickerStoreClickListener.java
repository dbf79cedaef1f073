/*
 * Opens the sticker store from the effect screen when the network is available, hiding the sticker
 * panel first. Without a network it shows a short toast and stays on the screen.
 */
package app.action;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.priratia.animationeffect.videomaker.Activity.SelectEffectActivity;
import com.priratia.animationeffect.videomaker.Activity.StickerStoreActivity;

public class StickerStoreClickListener implements View.OnClickListener {

    private final SelectEffectActivity selectEffect;

    public StickerStoreClickListener(SelectEffectActivity selectEffect) {
        this.selectEffect = selectEffect;
    }

    @Override
    public void onClick(View view) {
        if (selectEffect.isNetworkAvailable(selectEffect)) {
            selectEffect.stickerPanel.setVisibility(View.GONE);
            // Request code 444 identifies this launch when the store's result comes back to the
            // activity's onActivityResult.
            selectEffect.startActivityForResult(new Intent(selectEffect, StickerStoreActivity.class), 444);
        } else {
            Toast.makeText(selectEffect, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
        }
    }
}
