package net.zalvotix.androidresub;

import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Random id for this installation, made on first use and kept in the app preferences, so it
 * stands in for a device id that can't be read.
 */
public enum UuidDevice {
    INSTANCE;

    private static final String PREF_KEY_UUID = "_device_uuid_";

    private String uuid;

    public synchronized String getUuid() {
        if (uuid == null) {
            SharedPreferences prefs = ZalvoTixApplication.APP.getAppPreferences();
            uuid = prefs.getString(PREF_KEY_UUID, null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                prefs.edit().putString(PREF_KEY_UUID, uuid).apply();
            }
        }
        return uuid;
    }
}
