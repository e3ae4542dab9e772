/*
 * Stores one schedule's interval under a single settings key and rebuilds a Schedule from it.
 * getSchedule reads the stored string and parses it together with the schedule id, or falls back
 * to the subclass's createDefaultSchedule when nothing is stored. saveSchedule writes under the
 * same key, and clean removes it, after which getSchedule returns the default again. The
 * constructor checks the key and id but not settingsStorage.
 */
package net.quaritor.mobicontrol.shield;

import app.schedule.IntervalSchedule;
import app.schedule.Schedule;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import app.util2.Preconditions2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseScheduleStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseScheduleStorage.class);

    private final SettingsKey scheduleIntervalKey;
    private final String scheduleId;
    private final SettingsStorage settingsStorage;

    protected BaseScheduleStorage(final SettingsKey scheduleIntervalKey, final String scheduleId, final SettingsStorage settingsStorage) {
        Preconditions2.checkNotNullWithMessage(scheduleIntervalKey, "scheduleIntervalKey parameter can't be null.");
        Preconditions2.checkNotEmpty(scheduleId, "scheduleId parameter can't be null or empty.");

        this.scheduleIntervalKey = scheduleIntervalKey;
        this.scheduleId = scheduleId;
        this.settingsStorage = settingsStorage;
    }

    public void clean() {
        settingsStorage.remove(scheduleIntervalKey);
    }

    public Schedule getSchedule() {
        LOGGER.debug("- begin");

        Schedule schedule;
        // asString().orNull() turns an absent value into null, which selects the default schedule
        // below. A present but empty string is not null, so it goes to parse.
        String scheduleString = settingsStorage.get(scheduleIntervalKey).asString().orNull();

        LOGGER.debug("- scheduleString: {}", scheduleString);

        if (scheduleString == null) {
            schedule = createDefaultSchedule();
        } else {
            schedule = IntervalSchedule.parse(scheduleId, scheduleString);
        }

        LOGGER.debug("- end - {}", schedule);

        return schedule;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    protected abstract Schedule createDefaultSchedule();

    protected SettingsStorage getSettingsStorage() {
        return settingsStorage;
    }

    /**
     * getSchedule later reads this same key with asString and parses it, so the round trip depends
     * on how StorageValue.ofObject stores the schedule as text.
     */
    public void saveSchedule(final Schedule schedule) {
        settingsStorage.set(scheduleIntervalKey, StorageValue.ofObject(schedule));
    }

}
