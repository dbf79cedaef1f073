package app.action;

import com.priratia.animationeffect.videomaker.Activity.PreviewActivity;

import utils.AppStorage;

/**
 * Does the AppStorage delete of the given path off the calling thread. The preview argument is
 * not kept.
 */
public class StringTaskThread extends Thread {

    private final String path;

    public StringTaskThread(PreviewActivity preview, String path) {
        this.path = path;
    }

    @Override
    public void run() {
        AppStorage.delete(AppStorage.resolve(path));
    }
}
