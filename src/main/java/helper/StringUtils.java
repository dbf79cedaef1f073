/*
 * Static helpers shared by the screens: starting and filling a StringBuilder, inflating a layout
 * with the parent view's context, and building a default ad request.
 */
package helper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;

/**
 * Small helpers that the screens share.
 */
public class StringUtils {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Appends to the caller's builder, so reusing one builder across calls leaves the earlier text
     * in front.
     */
    public static String buildUrl(StringBuilder builder, String base, String path) {
        return builder.append(base).append(path).toString();
    }

    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attach) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attach);
    }

    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }
}
