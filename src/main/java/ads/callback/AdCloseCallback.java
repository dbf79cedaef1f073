package ads.callback;

import com.google.android.gms.ads.AdListener;

/**
 * An ad listener that runs a task in onAdClosed.
 */
public class AdCloseCallback extends AdListener {
}
