/*
 * Keeps one process-wide instance that stores a DrawPermission as its raw int in private shared
 * preferences. Clearing, reading and saving each hold the preferences object's lock.
 */
package net.quaritor.drawing;

import android.content.Context;
import android.content.SharedPreferences;

import drawing.DrawPermission;

/**
 * Storage of play method for annotations only.
 */
public final class PlayingMethodStore {

    private static final String PREFS_NAME = "annotations_prefs";

    private static final String KEY_METHOD = "method";

    private static PlayingMethodStore instance;

    private final SharedPreferences prefs;

    private PlayingMethodStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The Context passed on the first call is the one kept, and later calls ignore their argument.
     */
    public static synchronized PlayingMethodStore getInstance(Context context) {
        if (instance == null) {
            instance = new PlayingMethodStore(context);
        }
        return instance;
    }

    void clearMethod() {
        synchronized (prefs) {
            prefs.edit()
                .remove(KEY_METHOD)
                .apply();
        }
    }

    DrawPermission getMethod() {
        synchronized (prefs) {
            // With nothing saved, the raw value of DrawPermission.DEFAULT is used and mapped back
            // through fromRawMethod.
            int methodValue = prefs.getInt(KEY_METHOD, DrawPermission.DEFAULT.getMethod());
            return DrawPermission.fromRawMethod(methodValue);
        }
    }

    void saveMethod(DrawPermission method) {
        synchronized (prefs) {
            // apply updates the in-memory values at once and writes them to disk in the
            // background.
            prefs.edit()
                .putInt(KEY_METHOD, method.getMethod())
                .apply();
        }
    }

}
