/*
 * Schedule settings for the quarantine clearing job. Keys in the "Shield" section hold the
 * schedule interval and the last clear time. The default schedule uses an id built from this
 * class's canonical name.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import com.google.inject.Inject;

import app.schedule.DefaultSchedule;
import app.schedule.Schedule;

import app.util2.Preconditions2;

import java.util.Date;

import net.quaritor.mobicontrol.shield.BaseScheduleStorage;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

public class QuarantineStorage extends BaseScheduleStorage {

    static final SettingsKey LAST_QUARANTINE_UPDATE = SettingsKey.of("Shield", "LastQuarClr");
    static final SettingsKey SCHEDULE_INTERVAL = SettingsKey.of("Shield", "QuarClrSched");
    /**
     * The id is the canonical class name followed by ".schedule". The base class and the default
     * schedule share this id.
     */
    static final String SCHEDULE_ID = QuarantineStorage.class.getCanonicalName() + ".schedule";

    @Inject
    public QuarantineStorage(final SettingsStorage settingsStorage) {
        super(SCHEDULE_INTERVAL, SCHEDULE_ID, settingsStorage);
    }

    @Override
    protected Schedule createDefaultSchedule() {
        return new DefaultSchedule(SCHEDULE_ID);
    }

    /**
     * A missing setting falls back to 0, so a store that has never been cleared yields the epoch
     * start instead of null.
     */
    public Date getLastQuarantineClearDate() {

        final long rsltls = getSettingsStorage().getValue(LAST_QUARANTINE_UPDATE).asLong().or(0L);
        return new Date(rsltls);
    }

    /**
     * A null date is rejected before anything is written. The date is stored through
     * StorageValue.of under the last clear key.
     */
    public void updateLastQuarantineClearDate(final Date lastQuarantineClear) {
        Preconditions2.checkNotNullWithMessage(lastQuarantineClear, "lastQuarantineClear parameter can't be null.");
        final StorageValue th = StorageValue.of(lastQuarantineClear);
        getSettingsStorage().setValue(LAST_QUARANTINE_UPDATE, th);
    }

}
