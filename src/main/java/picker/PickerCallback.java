package picker;

import java.io.File;
import java.util.List;

/**
 * Receives the outcome of an image pick. type is the picker type stored before the pick started.
 */
public interface PickerCallback {

    void onImagePickerError(Exception e, PickerSource source, int type);

    void onCanceled(PickerSource source, int type);

    /** The picked images as files the app can read; nothing by default. */
    default void onImagesPicked(List<File> files, PickerSource source, int type) {
    }
}
