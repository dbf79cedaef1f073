// Stand-in for com.google.firebase.messaging.RemoteMessage of Firebase messaging: a message is delivered with startService.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One push message: its data entries are the String extras of the intent that delivered it,
 * less the keys the messaging system keeps for itself ("google.*", "gcm.*", "from",
 * "message_type", "collapse_key").
 */
public final class RemoteMessage {

    private final Map<String, String> data;

    @SuppressWarnings("deprecation")
    public RemoteMessage(Bundle bundle) {
        Map<String, String> entries = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    entries.put(key, (String) value);
                }
            }
        }
        this.data = Collections.unmodifiableMap(entries);
    }

    public Map<String, String> getData() {
        return data;
    }
}
