package helper;

import android.content.Context;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the per-photo frame folders by the photo number that names them (2 before 10).
 */
public class FolderNameComparator implements Comparator<File> {

    public FolderNameComparator(Context context) {
    }

    @Override
    public int compare(File a, File b) {
        return ImageNameComparator.compareNumbered(a.getName(), b.getName());
    }
}
