/*
 * Holds a single change flag in a plain field that starts false. Each read and each write logs the
 * value at debug level. The Companion object has no members.
 */
package app.netinfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores the networkTypeChanged flag. This flag is initially {@code false}.
 */
public final class NetworkTypeChangeTracker {

    private static final Logger LOG = LoggerFactory.getLogger(NetworkTypeChangeTracker.class);
    private boolean networkTypeChanged = false;

    public boolean isNetworkTypeChanged() {
        LOG.debug("networkTypeChanged = {}", networkTypeChanged);
        return networkTypeChanged;
    }

    public void setNetworkTypeChanged(boolean networkTypeChanged) {
        this.networkTypeChanged = networkTypeChanged;
        LOG.debug("Updating networkTypeChanged flag to {}", networkTypeChanged);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final NetworkTypeChangeTracker.Companion Companion
            = new NetworkTypeChangeTracker.Companion();
}
