package helper;

import android.content.Context;

import java.io.File;
import java.util.Comparator;

/**
 * Orders frame files by the number in their names, so img2.jpg comes before img10.jpg.
 */
public class ImageNameComparator implements Comparator<File> {

    public ImageNameComparator(Context context) {
    }

    @Override
    public int compare(File a, File b) {
        return compareNumbered(a.getName(), b.getName());
    }

    /** Compares by the first run of digits in each name; names without one, or equal numbers, by text. */
    public static int compareNumbered(String a, String b) {
        long na = numberIn(a);
        long nb = numberIn(b);
        if (na >= 0 && nb >= 0 && na != nb) {
            return Long.compare(na, nb);
        }
        if (na >= 0 && nb < 0) {
            return -1;
        }
        if (na < 0 && nb >= 0) {
            return 1;
        }
        return a.compareTo(b);
    }

    /** The first run of digits in the name, or -1 when there is none. */
    public static long numberIn(String name) {
        int start = -1;
        for (int i = 0; i < name.length(); i++) {
            if (Character.isDigit(name.charAt(i))) {
                start = i;
                break;
            }
        }
        if (start < 0) {
            return -1;
        }
        int end = start;
        while (end < name.length() && Character.isDigit(name.charAt(end)) && end - start < 18) {
            end++;
        }
        return Long.parseLong(name.substring(start, end));
    }
}
