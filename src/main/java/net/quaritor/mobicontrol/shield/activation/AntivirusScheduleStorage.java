/*
 * Ties the antivirus schedule to a fixed settings key and to an ID built from this class's
 * canonical name, leaving all reading and saving to the parent storage classes.
 */
package net.quaritor.mobicontrol.shield.activation;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

/**
 * Storage for Antivirus Schedule.
 *
 * @see ServicesScheduleStorage
 */
public class AntivirusScheduleStorage extends ServicesScheduleStorage {
    static final SettingsKey SCHEDULE_INTERVAL = SettingsKey.of("SotiServices", "AvSsSchedule");
    static final String SCHEDULE_ID = AntivirusScheduleStorage.class.getCanonicalName() + ".schedule";

    @Inject
    public AntivirusScheduleStorage(SettingsStorage settingsStorage) {
        super(SCHEDULE_INTERVAL, SCHEDULE_ID, settingsStorage);
    }
}
