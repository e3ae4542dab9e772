/*
 * Keeps the state for skipping an expired-password prompt in the "Auth" settings section: how many
 * skips were used, when the last skip happened, the skip limit and the reminder interval. Each
 * getter reads its key through the injected SettingsStorage and falls back to a fixed default when
 * no value is stored. The record and reset methods overwrite the same keys. recordSkipUsed stores
 * the count it is given, so callers must compute the new total themselves.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

public final class AuthPasswordExpiredStorage {
    public static final Companion Companion = new Companion();
    private static final SettingsKey ENFORCE_PASSWORD_EXPIRED_SKIPPED_USED_KEY = SettingsKey.forSectionAndKey("Auth", "EnforcePasswordExpiredSkippedUsed");
    private static final SettingsKey ENFORCE_PASSWORD_EXPIRED_REMINDER_INTERVAL_KEY = SettingsKey.forSectionAndKey("Auth","ReminderIntervalInSec");
    /**
     * Two hours in seconds (7200), the same unit as the stored reminder interval.
     */
    private static final long TWO_HOURS = 2 * 3600;
    private static final SettingsKey ENFORCE_PASSWORD_EXPIRED_LAST_SKIP_TIME_KEY = SettingsKey.forSectionAndKey("Auth", "EnforcePasswordExpiredLastSkipTime");
    private static final SettingsKey MAXIMUM_SKIPS_ALLOWED_KEY = SettingsKey.forSectionAndKey("Auth", "MaximumSkipsAllowed");
    private final SettingsStorage settingsStorage;

    @Inject
    public AuthPasswordExpiredStorage(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    public int getConfiguredSkipLimit() {
        // Returns -1 when no limit is stored, so callers need to handle a negative limit.
        return settingsStorage.getValue(MAXIMUM_SKIPS_ALLOWED_KEY).getInteger().or(() -> -1);
    }

    public long getLastSkipTime() {
        return settingsStorage.getValue(ENFORCE_PASSWORD_EXPIRED_LAST_SKIP_TIME_KEY).getLong()
                .or(() -> 0L);
    }

    /**
     * Reminder interval in milliseconds; stored in seconds.
     */
    public long getReminderInterval() {
        // The stored value is in seconds and is scaled here. With no stored value, 7200 * 1000
        // gives 7,200,000 ms.
        return settingsStorage.getValue(ENFORCE_PASSWORD_EXPIRED_REMINDER_INTERVAL_KEY).getLong()
                .or(() -> TWO_HOURS)*1000;
    }

    public int getUsedSkips() {
        return settingsStorage.getValue(ENFORCE_PASSWORD_EXPIRED_SKIPPED_USED_KEY).getInteger()
                .or(() -> 0);
    }

    public void recordLastSkipTime(long systemTime) {
        settingsStorage.setValue(ENFORCE_PASSWORD_EXPIRED_LAST_SKIP_TIME_KEY, StorageValue.of(systemTime));
    }

    public void recordSkipUsed(int count) {
        settingsStorage.setValue(ENFORCE_PASSWORD_EXPIRED_SKIPPED_USED_KEY, StorageValue.of(count));
    }

    public void resetLastSkipTime() {
        // Writes 0 instead of deleting the key, which matches the default that getLastSkipTime
        // returns for a missing value.
        settingsStorage.setValue(ENFORCE_PASSWORD_EXPIRED_LAST_SKIP_TIME_KEY, StorageValue.of(0L));
    }

    public void resetSkipUsed() {
        settingsStorage.setValue(ENFORCE_PASSWORD_EXPIRED_SKIPPED_USED_KEY, StorageValue.of(0));
    }

    /**
     * Has no members, and its private constructor leaves the static Companion field as the only
     * instance.
     */
    public static final class Companion {
        private Companion() {}
    }
}
