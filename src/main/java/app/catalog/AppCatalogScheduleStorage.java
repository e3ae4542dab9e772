package app.catalog;

import app.schedule.DefaultSchedule;
import app.schedule.IntervalSchedule;
import app.schedule.Schedule;
import app.schedule.SpreadScheduler;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import java.text.ParseException;
import javax.inject.Inject;
import net.quaritor.mobicontrol.shield.BaseScheduleStorage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Storage of schedule for app catalog feature state. <p/>
 * The default schedule is used until a schedule string is stored in the settings. <p/>
 * The schedule string is parsed once and the parsed schedule is kept in the settings for later use. <p/>
 */
public class AppCatalogScheduleStorage extends BaseScheduleStorage {
    private static final Logger logger = LoggerFactory.getLogger(AppCatalogScheduleStorage.class);
    private static final String scheduleName = "AppCatalogSchedule";
    static final String scheduleKey = AppCatalogScheduleStorage.class.getCanonicalName() + ".schedule";
    static final Schedule defaultSchedule = new DefaultSchedule(scheduleKey);
    static final SettingsKey hourlyScheduleKey =
            SettingsKey.of(scheduleName, "HourlySchedule");
    static final SettingsKey parsedPollingScheduleKey =
            SettingsKey.of(scheduleName, "ParsedPollingSchedule");
    private final SettingsStorage settingsStorage;

    @Inject
    protected AppCatalogScheduleStorage(final SettingsStorage settingsStorage) {
        super(parsedPollingScheduleKey, scheduleKey, settingsStorage);
        this.settingsStorage = settingsStorage;
    }

    /**
     * A parsed schedule already kept in the settings takes precedence, so cronString is parsed
     * only while nothing is stored under parsedPollingScheduleKey.
     */
    private Schedule getStoredSchedule(String cronString) {
        final String parsedSchedule = settingsStorage.getValue(parsedPollingScheduleKey).asString().orNull();
        if (parsedSchedule == null) {
            return parseSchedule(cronString);
        }

        return IntervalSchedule.parse(scheduleKey, parsedSchedule);
    }

    /**
     * Returns null when the string cannot be parsed or the interval parse yields null. Nothing is
     * stored in that case, so the next call tries to parse again.
     */
    private Schedule parseSchedule(String cronString) {
        try {
            final String parsedSchedule = SpreadScheduler.buildSchedule(cronString);
            final Schedule schedule = IntervalSchedule.parse(scheduleKey, parsedSchedule);
            // Only a usable result is kept, so a string that failed to parse is never cached as
            // the parsed schedule.
            if (schedule != null) {
                logger.debug("parsed schedule string {} to {}", cronString, parsedSchedule);
                settingsStorage.setValue(parsedPollingScheduleKey, StorageValue.of(parsedSchedule));
            }
            return schedule;
        } catch (ParseException | IllegalArgumentException e) {
            logger.warn("Unable to parse schedule string {} ", cronString, e);
            return null;
        }
    }

    /**
     * Checks whether the current schedule differs from the default one.
     * @return <code>true</code> if the current schedule is not the default one, otherwise <code>false</code>
     */
    public boolean isScheduleChanged() {
        // Relies on Schedule.equals, so this is true as soon as a stored string parses to any
        // schedule that differs from the default.
        return !defaultSchedule.equals(getSchedule());
    }

    @Override
    protected Schedule createDefaultSchedule() {
        return defaultSchedule;
    }

    @Override
    public Schedule getSchedule() {
        logger.debug("begin");
        // The default stays in place when no schedule string is stored or when it fails to parse.
        Schedule result = defaultSchedule;
        final String schedule = settingsStorage.getValue(hourlyScheduleKey).asString().orNull();
        if (schedule != null) {
            final Schedule latestSchedule = getStoredSchedule(schedule);
            if (latestSchedule != null) {
                result = latestSchedule;
            }
        }
        logger.debug("end - {}", result);
        return result;
    }

}
