package app.effects;

import android.app.Dialog;
import android.view.View;

/**
 * The cancel button of the "watch an ad" prompt: closes the prompt and nothing else.
 */
public class DialogCancelListener implements View.OnClickListener {

    private final Dialog dialog;

    public DialogCancelListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
