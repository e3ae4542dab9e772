/*
 * Typed access to the stored time-sync settings held in SettingsStorage. importFrom copies each
 * known value from an incoming KeyValueStore into storage, the getters read them back with
 * defaults, and resetTimeZoneValues clears most of them again. KEYS, filled once in the static
 * block, is the list getAllValues walks to export whatever is currently present.
 */
package app.timesync;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.DateUtils2;
import app.util2.KeyValueStore;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeSyncConfig {
    public static final String TIME_SYNC_ID = "TimeSyncID";
    /**
     * Filled only by the static block below; getKeys hands out this same list object, not a copy.
     */
    protected static final List<SettingsKey> KEYS = new ArrayList();
    /**
     * Used for both intervals when nothing is stored; the value is in minutes.
     */
    private static final long DEFAULT_INTERVAL_MINUTES = 60L;
    private static final String DEVICE_CATEGORY = "Device";
    private static final String SYNC_TIMER_NAME = "SyncTimer";
    /**
     * The sync timer lives in the Device section, while the other keys built here with
     * SettingsKey.of sit in Info.
     */
    private static final SettingsKey SYNC_TIMER_KEY = SettingsKey.of("Device", "SyncTimer");
    private static final String SERVER_TYPE_NAME = "TimeSyncServerType";
    private static final SettingsKey SERVER_TYPE_KEY = SettingsKey.of("Info", "TimeSyncServerType");
    private static final String DEP_SERVER_TYPE_NAME = "DepServerTimeSyncType";
    private static final SettingsKey DEP_SERVER_TYPE_KEY = SettingsKey.of("Info",
            DEP_SERVER_TYPE_NAME);
    private static final String DEFAULT_SNTP_NAME = "DefaultSNTPServer";
    private static final SettingsKey DEFAULT_SNTP_KEY = SettingsKey.of("Info", "DefaultSNTPServer");
    private static final String SECONDARY_SNTP_NAME = "SecondarySNTPServer";
    private static final SettingsKey SECONDARY_SNTP_KEY = SettingsKey.of("Info",
            SECONDARY_SNTP_NAME);
    private static final String SYNC_INTERVAL_NAME = "TimeSyncInterval";
    private static final SettingsKey SYNC_INTERVAL_KEY = SettingsKey.of("Info",
            SYNC_INTERVAL_NAME);
    private static final String ERROR_INTERVAL_NAME = "TimeSyncErrorInterval";
    private static final SettingsKey ERROR_INTERVAL_KEY = SettingsKey.of("Info",
            ERROR_INTERVAL_NAME);
    private static final String AUTO_SYNC_NAME = "AutoTimeSync";
    private static final SettingsKey AUTO_SYNC_KEY = SettingsKey.of("Info", AUTO_SYNC_NAME);
    private static final String DST_NAME = "Dst";
    private static final String TZ_NAME = "TZ";
    private static final String BIAS_NAME = "TZ.Bias";
    private static final String STD_BIAS_NAME = "TZ.StdBias";
    private static final String STD_DATE_NAME = "TZ.StdDate";
    private static final String DST_BIAS_NAME = "TZ.DstBias";
    private static final String DST_DATE_KEY = "TZ.DstDate";
    private static final String STD_NAME_KEY = "TZ.StdName";
    private static final String DST_NAME_KEY = "TZ.DstName";
    private final SettingsStorage settings;

    @Inject
    public TimeSyncConfig(SettingsStorage settings) {
        this.settings = settings;
    }

    public static List<SettingsKey> getKeys() {
        return KEYS;
    }

    /**
     * Copies the source value named key2 into the storage key; a missing source value returns
     * early and leaves any stored value as it was, while an empty string is still written.
     */
    private void copyValue(SettingsKey key, String key2, KeyValueStore values) {
        String value = values.getString(key2);

        if (value == null) {
            return;
        }

        StorageValue storageValue = StorageValue.of(value);

        this.settings.setValue(key, storageValue);
    }

    public boolean isTimeZoneSyncEnabled() {
        // A missing or non-integer value falls back to UNKNOWN. Example: stored 4 maps to
        // SYNC_TIME_ZONE_SNTP and yields true, while stored 3 matches no mode, so fromInt returns
        // UNKNOWN and the result is false.
        TimeZoneSyncMode mode =  TimeZoneSyncMode.fromInt(
                this.settings.getValue(DEP_SERVER_TYPE_KEY).asInteger()
                .or(TimeZoneSyncMode.UNKNOWN.toInt()));
        return (mode == TimeZoneSyncMode.SYNC_TIME_ZONE_DS) ||
                (mode == TimeZoneSyncMode.SYNC_TIME_ZONE_SNTP);
    }

    public void resetTimeZoneValues() {
        // Clears the TZ section and each Device or Info key below; AutoTimeSync, Dst and
        // TimeSyncID are left in place.
        this.settings.deleteSection("TZ");

        this.settings.deleteValue(SYNC_TIMER_KEY);
        this.settings.deleteValue(SERVER_TYPE_KEY);
        this.settings.deleteValue(DEP_SERVER_TYPE_KEY);
        this.settings.deleteValue(ERROR_INTERVAL_KEY);
        this.settings.deleteValue(SYNC_INTERVAL_KEY);
        this.settings.deleteValue(SECONDARY_SNTP_KEY);
        this.settings.deleteValue(DEFAULT_SNTP_KEY);
    }

    public String getDefaultSntpServer() {
        // Returns null when no server is stored; TimeSyncTask checks the value with
        // StringUtils.isEmpty before querying.
        return this.settings.getValue(DEFAULT_SNTP_KEY).asString().orNull();
    }

    public String getSecondarySntpServer() {
        return this.settings.getValue(SECONDARY_SNTP_KEY).asString().orNull();
    }

    public SyncMode getServerType() {
        // A missing or non-integer value is passed to SyncMode.fromInt as UNKNOWN's own number.
        return SyncMode.fromInt(
                this.settings.getValue(SERVER_TYPE_KEY).asInteger().or(SyncMode.UNKNOWN.toInt()));
    }

    public long getErrorIntervalMs() {
        // The stored value is in minutes, so multiplying by 60 gives seconds before the
        // millisecond conversion. Example: with nothing stored, 60 minutes become 3600 seconds.
        return DateUtils2.secondsToMillis(this.settings.getValue(ERROR_INTERVAL_KEY).asLong().or(
                DEFAULT_INTERVAL_MINUTES) * 60L);
    }

    public long getSyncIntervalMs() {
        // Same minutes-to-seconds step as the error interval; a stored 15 becomes 900 seconds.
        return DateUtils2.secondsToMillis(
                this.settings.getValue(SYNC_INTERVAL_KEY).asLong().or(DEFAULT_INTERVAL_MINUTES) * 60L);
    }

    public long getSyncTimerMs() {
        // Stored as a file time. A missing value reads as 0, which callers take as no time.
        return DateUtils2.fromFileTime(
                this.settings.getValue(SYNC_TIMER_KEY).asLong().or(DateUtils2.toFileTime(0L)));
    }

    public String getStdTimeZoneName() {
        // Null when the standard zone name was never imported.
        return this.settings.getValue(SettingsKey.parse("TZ.StdName")).asString().orNull();
    }

    public String getDstTimeZoneName() {
        return this.settings.getValue(SettingsKey.parse("TZ.DstName")).asString().orNull();
    }

    public boolean isAutoTimeSyncDisabled() {
        // Only an explicit true stored for AutoTimeSync counts as enabled; a missing or unreadable
        // value reads as false, so the method returns true.
        return !this.settings.getValue(AUTO_SYNC_KEY).asBoolean().or(Boolean.FALSE);
    }

    public Map<SettingsKey, String> getAllValues() {
        // Sized for every key, though only keys with a string value present are put; the HashMap
        // does not keep the order of KEYS.
        Map<SettingsKey, String> values = new HashMap(KEYS.size());

        for (SettingsKey key : KEYS) {
            // Each key is read twice, once to test presence and once to fetch the value.
            if (this.settings.getValue(key).asString().isPresent()) {
                values.put(key,
                        this.settings.getValue(key).asString().get());
            }
        }

        return values;
    }

    public void setDstTimeZoneName(String value) {
        this.settings.setValue(SettingsKey.parse("TZ.DstName"), StorageValue.of(value));
    }

    /**
     * Every key is copied independently through copyValue, so a partial source updates only the
     * values it contains.
     */
    public void importFrom(KeyValueStore source) {
        copyValue(SYNC_TIMER_KEY, "SyncTimer", source);
        copyValue(SERVER_TYPE_KEY, "TimeSyncServerType", source);
        copyValue(DEP_SERVER_TYPE_KEY, DEP_SERVER_TYPE_NAME, source);
        copyValue(DEFAULT_SNTP_KEY, "DefaultSNTPServer", source);
        copyValue(SECONDARY_SNTP_KEY, SECONDARY_SNTP_NAME, source);
        copyValue(AUTO_SYNC_KEY, "AutoTimeSync", source);
        copyValue(SYNC_INTERVAL_KEY, SYNC_INTERVAL_NAME, source);
        copyValue(ERROR_INTERVAL_KEY, ERROR_INTERVAL_NAME, source);
        // TimeSyncID is imported but is not in KEYS, so getAllValues does not return it, and
        // resetTimeZoneValues keeps it.
        copyValue(SettingsKey.of("Info", "TimeSyncID"), "TimeSyncID", source);
        copyValue(SettingsKey.of("Info", "Dst"), "Dst", source);
        copyValue(SettingsKey.parse("TZ.Bias"), "TZ.Bias", source);
        copyValue(SettingsKey.parse("TZ.StdBias"), "TZ.StdBias", source);
        copyValue(SettingsKey.parse("TZ.StdDate"), "TZ.StdDate", source);
        copyValue(SettingsKey.parse("TZ.DstBias"), "TZ.DstBias", source);
        copyValue(SettingsKey.parse("TZ.DstDate"), "TZ.DstDate", source);
        copyValue(SettingsKey.parse("TZ.StdName"), "TZ.StdName", source);
        copyValue(SettingsKey.parse("TZ.DstName"), "TZ.DstName", source);
    }

    static {
        // Sixteen entries, one for each key importFrom writes apart from TimeSyncID; the static
        // block runs at class load, before any instance exists.
        KEYS.add(SettingsKey.of("Info", "Dst"));
        KEYS.add(SYNC_TIMER_KEY);
        KEYS.add(SettingsKey.parse("TZ.Bias"));
        KEYS.add(SettingsKey.parse("TZ.StdBias"));
        KEYS.add(SettingsKey.parse("TZ.StdDate"));
        KEYS.add(SettingsKey.parse("TZ.DstBias"));
        KEYS.add(SettingsKey.parse("TZ.DstDate"));
        KEYS.add(SettingsKey.parse("TZ.StdName"));
        KEYS.add(SettingsKey.parse("TZ.DstName"));
        KEYS.add(SERVER_TYPE_KEY);
        KEYS.add(DEP_SERVER_TYPE_KEY);
        KEYS.add(ERROR_INTERVAL_KEY);
        KEYS.add(SYNC_INTERVAL_KEY);
        KEYS.add(AUTO_SYNC_KEY);
        KEYS.add(DEFAULT_SNTP_KEY);
        KEYS.add(SECONDARY_SNTP_KEY);
    }
}
