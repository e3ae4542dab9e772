/*
 * Reads out-of-contact state definitions from the "States" settings section and turns each into an
 * IntervalSchedule whose interval is the configured period minus the time already spent
 * disconnected. Every key starting with "State" is parsed as a key-value record. Records of
 * another trigger type are skipped silently, while out-of-contact records with a missing id or a
 * non-positive period are logged and skipped. computeInterval reads the last disconnect time from
 * the connection settings on each call, so its result changes as time passes.
 */
package alerts;

import app.schedule.IntervalSchedule;
import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.accounts.ConnectionSettings2;
import app.util2.DateUtils2;
import app.util2.KeyValueStore;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class AlveVelStatesLoader {
    private final SettingsStorage settingsStorage;
    private final ConnectionSettings2 socketConnectionSettings;
    private static final Logger logger = LoggerFactory.getLogger(AlveVelStatesLoader.class);

    public static final Companion Companion = new Companion();
    private static final String STATES_SECTION = "States";
    private static final String STATE_PREFIX = "State";
    private static final long MILLIS_PER_SECOND = 1000L;

    public static final class Companion {
        private Companion() {
        }
    }

    @Inject
    public AlveVelStatesLoader(SettingsStorage settingsStorage, ConnectionSettings2 socketConnectionSettings) {
        this.settingsStorage = settingsStorage;
        this.socketConnectionSettings = socketConnectionSettings;
    }

    /**
     * Returns null for any other trigger type without logging, so one section can hold states of
     * several kinds. PERIOD is in seconds: 600 becomes 600000 ms before the disconnect time is
     * subtracted.
     */
    private final IntervalSchedule parseSchedule(String details) {
        KeyValueStore keyValueStore = new KeyValueStore(details);
        TriggerType type = TriggerType.Companion.findByCode(keyValueStore.findInt("TYPE"));
        String id = keyValueStore.getString("ID");
        Long period = keyValueStore.findLong("PERIOD");
        if (type != TriggerType.OUT_OF_CONTACT) {
            return null;
        }
        if (!(id == null || id.length() == 0) && period != null && period.longValue() > 0) {
            long currentMillis = DateUtils2.getCurrentMillis();
            long interval = computeInterval(currentMillis, period.longValue() * MILLIS_PER_SECOND);
            return new IntervalSchedule(id, currentMillis, Long.MAX_VALUE, interval, true);
        }
        logger.error("Invalid state details: {}", details);
        return null;
    }

    // Shortens the configured interval by the time already spent disconnected.
    public final long computeInterval(long currentTime, long configuredInterval) {
        // Example: configured 600000 ms, now 1000000 and last disconnect 900000 give a duration of
        // 100000 and a result of 500000. A last disconnect 700000 ms back gives -100000, which the
        // engine treats as expired. A negative last disconnect time, or exactly 0, leaves the
        // interval unchanged. A current time earlier than the disconnect time gives a duration of
        // 0.
        long lastDisconnectedTime = this.socketConnectionSettings.getLastDisconnectedTime();
        long disconnectDuration = -1;
        if (lastDisconnectedTime >= 0) {
            disconnectDuration = RangesKt.coerceAtLeast(currentTime - lastDisconnectedTime, 0L);
        }
        long period = configuredInterval;
        if (lastDisconnectedTime > 0) {
            period = configuredInterval - disconnectDuration;
        }
        logger.debug("AlveVel timer | period: {} configuredInterval: {}, disconnectDuration: {}", Long.valueOf(period / MILLIS_PER_SECOND), Long.valueOf(configuredInterval / MILLIS_PER_SECOND), Long.valueOf(disconnectDuration / MILLIS_PER_SECOND));
        return period;
    }

    public final List<IntervalSchedule> loadSchedules() {
        SettingsSection section = this.settingsStorage.getSection(STATES_SECTION);
        Set<String> keys = section.keySet();
        List<String> stateKeys = new ArrayList<>();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            // The prefix match is case-sensitive, so a key such as "state1" is ignored.
            if (StringsKt.startsWith(key, STATE_PREFIX, false)) {
                stateKeys.add(key);
            }
        }
        List<IntervalSchedule> schedules = new ArrayList<>();
        for (String key : stateKeys) {
            // A key with no string value is parsed as an empty string.
            String details = section.getEntry(key).getString().or(() -> "");
            IntervalSchedule parsedSchedule = parseSchedule(details);
            if (parsedSchedule != null) {
                schedules.add(parsedSchedule);
            }
        }
        return CollectionsKt.toList(schedules);
    }
}
