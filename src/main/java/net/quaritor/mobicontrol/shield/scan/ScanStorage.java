/*
 * Stores scan schedule and scan history settings under the "Shield" group. That covers the last
 * scan date, start time, duration, infected count and engine version. Every key shares the group,
 * so clean removes all of them with one clearGroup call after the base cleanup. Numeric getters
 * return 0 when nothing is stored, and getLastScanDate turns that into the epoch.
 */
package net.quaritor.mobicontrol.shield.scan;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.schedule.DefaultSchedule;
import app.schedule.Schedule;

import app.util2.Preconditions2;

import java.util.Date;

import net.quaritor.mobicontrol.shield.BaseScheduleStorage;

import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

public class ScanStorage extends BaseScheduleStorage {

    private static final String SHIELD = "Shield";
    /**
     * Built from the class's canonical name with ".schedule" added. The same ID is passed to the
     * base class and to the default schedule.
     */
    static final String SCHEDULE_ID = ScanStorage.class.getCanonicalName() + ".schedule";

    /**
     * All keys below use the SHIELD group, which is what clean's clearGroup relies on.
     */
    static final SettingsKey LAST_SCAN = SettingsKey.of(SHIELD, "LastScan");
    static final SettingsKey SCHEDULE_INTERVAL = SettingsKey.of(SHIELD, "ScanSched");
    static final SettingsKey LAST_SCAN_START_TIME = SettingsKey.of(SHIELD, "LastScanStartTime");
    static final SettingsKey LAST_SCAN_DURATION = SettingsKey.of(SHIELD, "LastScanDuration");
    static final SettingsKey LAST_SCAN_INFECTED_ITEMS_COUNT = SettingsKey.of(SHIELD, "LastScanInfectedItemsCount");
    static final SettingsKey ANTIVIRUS_VERSION = SettingsKey.of(SHIELD, "AntivirusVersion");

    @Inject
    public ScanStorage(SettingsStorage settingsStorage) {
        super(SCHEDULE_INTERVAL, SCHEDULE_ID, settingsStorage);
    }

    @Override
    public void clean() {
        super.clean();

        // Runs after the base clean and removes every scan key, including the schedule interval.
        getSettingsStorage().clearGroup(SHIELD);
    }

    @Override
    protected Schedule createDefaultSchedule() {
        return new DefaultSchedule(SCHEDULE_ID);
    }

    public Optional<String> getAntivirusVersion() {
        return getSettingsStorage().get(ANTIVIRUS_VERSION).asString();
    }

    public Date getLastScanDate() {
        // A missing value gives 0, so the result is the epoch instead of null.
        long time = getSettingsStorage().get(LAST_SCAN).asLong().or(0L);
        return new Date(time);
    }

    public long getLastScanDuration() {
        return getSettingsStorage().get(LAST_SCAN_DURATION).asLong().or(0L);
    }

    public long getLastScanInfectedItemsCount() {
        return getSettingsStorage().get(LAST_SCAN_INFECTED_ITEMS_COUNT).asLong().or(0L);
    }

    public long getLastScanStartTime() {
        return getSettingsStorage().get(LAST_SCAN_START_TIME).asLong().or(0L);
    }

    public void saveAntivirusVersion(String avEngineVersion) {
        getSettingsStorage().put(ANTIVIRUS_VERSION, StorageValue.of(avEngineVersion));
    }

    public void setLastScanDuration(long lastScanDuration) {
        getSettingsStorage().put(LAST_SCAN_DURATION, StorageValue.of(lastScanDuration));
    }

    public void setLastScanInfectedItemsCount(long lastScanInfectedItemsCount) {
        getSettingsStorage().put(LAST_SCAN_INFECTED_ITEMS_COUNT, StorageValue.of(lastScanInfectedItemsCount));
    }

    public void setLastScanStartTime(long lastScanStartTime) {
        getSettingsStorage().put(LAST_SCAN_START_TIME, StorageValue.of(lastScanStartTime));
    }

    public void updateLastScanDate(Date lastScanDate) {
        // A null date fails this check before anything is written.
        Preconditions2.checkNotNullWithMessage(lastScanDate, "lastScanDate parameter can't be null.");

        getSettingsStorage().put(LAST_SCAN, StorageValue.of(lastScanDate));
    }
}
