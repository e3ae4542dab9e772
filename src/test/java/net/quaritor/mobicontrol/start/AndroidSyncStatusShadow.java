package net.quaritor.mobicontrol.start;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Robolectric's ContentResolver has no sync service behind addStatusChangeListener (it throws);
 * Android takes the observer and hands back its handle. This takes it as Android does
 * (robolectric.properties installs it for every test: the auto-sync roaming policy registers one
 * at every Android Enterprise start).
 */
@Implements(ContentResolver.class)
public class AndroidSyncStatusShadow extends ShadowContentResolver {
    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
    }
}
