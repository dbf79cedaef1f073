package app.action;

import com.priratia.animationeffect.videomaker.Activity.PreviewActivity;

import utils.AppStorage;

/**
 * Does the AppStorage work for the sticker path off the calling thread. The preview argument is
 * not kept.
 */
public class StringTaskThread extends Thread {

    private final String selectedStickerPath;

    public StringTaskThread(PreviewActivity preview, String selectedStickerPath) {
        this.selectedStickerPath = selectedStickerPath;
    }

    @Override
    public void run() {
        AppStorage.delete(AppStorage.resolve(selectedStickerPath));
    }
}
