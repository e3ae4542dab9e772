/*
 * Reads and writes the "TimeCache" section of settings storage: whether caching is on, the last
 * cached time and the largest allowed offset. Each getter has a fallback for a missing value:
 * caching defaults to off and the cached time to 0.
 */
package app.timesync;

import com.google.inject.Inject;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

public final class TimeCacheStorage {

    private static final Logger log = LoggerFactory.getLogger(TimeCacheStorage.class);

    /** Default maximum allowed offset between the cached and the current time: one day */
    private static final long DEFAULT_MAX_OFFSET = TimeUnit.DAYS.toMillis(1);
    private static final String SECTION = "TimeCache";
    private static final String CACHING_ENABLED_KEY = "CachingEnabled";
    private static final String LAST_CACHED_KEY = "LastCachedTime";
    private static final String MAX_OFFSET_KEY = "MaxAllowedTimeOffset";
    private static final SettingsKey cachingEnabledKey = SettingsKey.of(SECTION, CACHING_ENABLED_KEY);
    private static final SettingsKey lastCachedTimeKey = SettingsKey.of(SECTION, LAST_CACHED_KEY);
    private static final SettingsKey maxOffsetKey = SettingsKey.of(SECTION, MAX_OFFSET_KEY);

    private final SettingsStorage storage;

    @Inject
    public TimeCacheStorage(final SettingsStorage storage) {
        this.storage = storage;
    }

    public long getCachedTime() {
        // Milliseconds since the epoch, compared by CachedTimeRestorer against
        // System.currentTimeMillis; 0 means nothing is cached.
        return storage.get(lastCachedTimeKey).asLong().or(0L);
    }

    public long getMaxAllowedOffset() {
        // Milliseconds, compared directly against a difference of two epoch times.
        return storage.get(maxOffsetKey).asLong().or(Long.valueOf(DEFAULT_MAX_OFFSET));
    }

    public boolean isCachingEnabled() {
        return storage.get(cachingEnabledKey).asBoolean().or(false);
    }

    public void setCachedTime(long time) {
        log.debug("Updating the cached time to {}", Long.valueOf(time));
        // Overwrites the previous value, so only the latest time is kept.
        storage.put(lastCachedTimeKey, StorageValue.of(time));
    }

    public static final Companion COMPANION = new Companion();

    public static final class Companion {

        private Companion() {
        }
    }
}
