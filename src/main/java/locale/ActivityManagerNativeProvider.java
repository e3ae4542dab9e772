/*
 * Gets the activity manager from ActivityManagerNative.getDefault. Any exception from that lookup
 * is logged at debug level and becomes a null result, so callers only need a null check.
 */
package locale;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;

import androidx.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ActivityManagerNativeProvider implements ActivityManagerProvider {

    private static final Logger LOG = LoggerFactory.getLogger(ActivityManagerNativeProvider.class);

    @Nullable
    @Override
    public IActivityManager get() {
        IActivityManager manager;
        try {
            manager = ActivityManagerNative.getDefault();
        } catch (Exception e) {
            LOG.debug("Failed to get ActivityManager", e);
            manager = null;
        }

        return manager;
    }
}
