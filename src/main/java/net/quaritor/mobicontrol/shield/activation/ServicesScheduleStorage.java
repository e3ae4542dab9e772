/*
 * Reads a services callback schedule from settings and returns the stored interval schedule when
 * one exists. Otherwise it returns a default schedule carrying the same schedule ID. Subclasses
 * pass in the settings key and the ID through the protected constructor.
 */
package net.quaritor.mobicontrol.shield.activation;

import app.schedule.DefaultSchedule;
import app.schedule.IntervalSchedule;
import app.schedule.Schedule;

import net.quaritor.mobicontrol.shield.BaseScheduleStorage;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Storage for Services Schedule.
 */
public class ServicesScheduleStorage extends BaseScheduleStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServicesScheduleStorage.class);

    private final SettingsKey scheduleKey;

    protected ServicesScheduleStorage(SettingsKey scheduleKey, String scheduleId, SettingsStorage settingsStorage) {
        super(scheduleKey, scheduleId, settingsStorage);
        this.scheduleKey = scheduleKey;
    }

    @Override
    protected Schedule createDefaultSchedule() {
        return new DefaultSchedule(getScheduleId());
    }

    @Override
    public Schedule getSchedule() {
        // An absent value becomes null here and falls through to the default below, so callers
        // never receive null from this method.
        Schedule schedule = getSettingsStorage().getValue(scheduleKey).asType(IntervalSchedule.class).orNull();
        if (schedule == null) {
            schedule = createDefaultSchedule();
        }
        LOGGER.debug("schedule: {}", schedule);
        return schedule;
    }
}
