/*
 * After startup, moves the clock forward to a time cached in settings when caching is on and the
 * device clock lags that cache by more than the allowed offset.
 */
package app.timesync;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriber
public final class CachedTimeRestorer {

    private static final Logger log = LoggerFactory.getLogger(CachedTimeRestorer.class);

    private final TimeSyncManager timeSyncManager;
    private final TimeCacheStorage timeCacheStorage;

    @Inject
    public CachedTimeRestorer(final TimeSyncManager timeSyncManager,
                              final TimeCacheStorage timeCacheStorage) {
        this.timeSyncManager = timeSyncManager;
        this.timeCacheStorage = timeCacheStorage;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public final void restoreCachedTime() {
        if (timeCacheStorage.isCachingEnabled()) {
            long currentTime = System.currentTimeMillis();
            long cachedTime = timeCacheStorage.getCachedTime();

            log.debug("Current device time: {}, cached time: {}", currentTime, cachedTime);

            // Only forward correction happens: a clock ahead of the cache gives a negative
            // difference and is left alone, and so is an unset cache, which reads as 0. Example
            // with the default one-day offset: a cache 36 hours ahead sets the clock, and one 12
            // hours ahead does not.
            if (cachedTime - currentTime > timeCacheStorage.getMaxAllowedOffset()) {
                timeSyncManager.setTime(cachedTime);
                log.info("System time corrected using cached value from Agent database");
            } else {
                log.info("System time verified, no correction required");
            }
        }
    }

    public static final Companion DEFAULT = new Companion();

    public static final class Companion {

        private Companion() {
        }
    }
}
