/*
 * Reads and writes one private preferences file, "app_settings", holding the update-check fields
 * and the push token. setDontShowAgain uses commit, so the flag is written to disk before the call
 * returns.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: the update info that the splash stores and the dashboard reads, and the
 * push token.
 */
public class PrefsStore {
    public final SharedPreferences preferences;
    public final String flagKey = "update_flag";
    public final String idKey = "update_id";
    public final String statusKey = "update_status";
    public final String urlKey = "update_url";
    public final String versionCodeKey = "update_version_code";
    public final String messageKey = "update_message";
    public final String gcmIdKey = "gcm_id";
    public final String dontShowAgainKey = "update_dont_show_again";

    public PrefsStore(Context context) {
        preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public String getGcmToken() {
        // An empty string, not null, comes back when no token has been stored.
        return preferences.getString(gcmIdKey, "");
    }

    public void setDontShowAgain(boolean dontShowAgain) {
        preferences.edit().putBoolean(dontShowAgainKey, dontShowAgain).commit();
    }
}
