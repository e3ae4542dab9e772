/*
 * Persists all T&C state in settings storage. This covers the flag as a TcState, the link, the
 * heading, the decision time both as GMT text and as a long, and private visibility and
 * enrollment-state entries. Getters fall back to defaults when a key is missing. The same eight
 * keys can be wiped together or copied to and from a backup. Only the agent-state accessors are
 * synchronized.
 */
package terms.conditions;

import com.google.common.collect.ImmutableSet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

import javax.inject.Inject;

import app.backup.BackupStorage;

import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

public class TcStorage {

    static final SettingsKey TC_FLAG_KEY = SettingsKey.of("Info", "TCFlag");
    static final SettingsKey TC_LINK_KEY = SettingsKey.of("Device", "TCLink");
    static final SettingsKey TC_HEADING_KEY = SettingsKey.of("Device", "TCHeading");
    static final SettingsKey TC_DECISION_DATETIME_KEY = SettingsKey.of("Device", "TCDecisionDatetime");
    static final SettingsKey TC_DECISION_DATETIME_LONG_KEY = SettingsKey.of("Device", "TCDecisionDatetimeLong");
    static final SettingsKey TC_MAIN_VISIBLE_KEY = SettingsKey.of("_private", "TCMainVisible");
    static final SettingsKey TC_AGENT_STATE_KEY = SettingsKey.of("_private", "TCAgentState");
    static final SettingsKey TC_VISIBLE_KEY = SettingsKey.of("_private", "TCVisible");

    /**
     * Formats decision times as "yyyy-MM-dd HH:mm:ss" text; the constructor sets it to GMT so the
     * text does not follow the device zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final SettingsStorage store;

    /**
     * The eight keys that exportTo and importFrom copy; clearAll removes the same eight one by
     * one.
     */
    private static final Set<SettingsKey> SYNC_KEYS = ImmutableSet
            .of(TC_FLAG_KEY, TC_LINK_KEY, TC_HEADING_KEY, TC_DECISION_DATETIME_KEY,
                    TC_DECISION_DATETIME_LONG_KEY, TC_MAIN_VISIBLE_KEY, TC_AGENT_STATE_KEY,
                    TC_VISIBLE_KEY);

    @Inject
    public TcStorage(final SettingsStorage store) {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.store = store;
    }

    public synchronized EnrollmentTcState getAgentState() {
        // A missing value defaults to 0. fromIntOrDefault then picks by position in 0..6, and
        // those positions equal the declared integers, so a stored 9 falls back to
        // BEFORE_TC_STATUS_KNOWN.
        final Integer intValue = store.get(TC_AGENT_STATE_KEY).asInteger()
                .or(EnrollmentTcState.BEFORE_TC_STATUS_KNOWN.getIntValue());
        return EnrollmentTcState.fromIntOrDefault(intValue, EnrollmentTcState.BEFORE_TC_STATUS_KNOWN);
    }

    public synchronized void setAgentState(final EnrollmentTcState state) {
        store.put(TC_AGENT_STATE_KEY, StorageValue.of(state.getIntValue()));
    }

    // MAIN VISIBLE SETTING
    public boolean isMainVisible() {
        return store.get(TC_MAIN_VISIBLE_KEY).asBoolean().or(false);
    }

    public void setMainVisible(final boolean mainVisible) {
        store.put(TC_MAIN_VISIBLE_KEY, StorageValue.of(mainVisible));
    }

    public void setDecisionDate(final Date date) {
        store.put(TC_DECISION_DATETIME_KEY, StorageValue.of(dateFormat.format(date)));
        // The same moment is also kept as a Date value, which getDecisionDatetimeLong reads back
        // as a long, defaulting to 0.
        store.put(TC_DECISION_DATETIME_LONG_KEY, StorageValue.of(date));
    }

    public String getDecisionDatetime() {
        return store.get(TC_DECISION_DATETIME_KEY).asString().orNull();
    }

    public long getDecisionDatetimeLong() {
        return store.get(TC_DECISION_DATETIME_LONG_KEY).asLong().or(0L);
    }

    public String getHeading() {
        return store.get(TC_HEADING_KEY).asString().or("");
    }

    public void setHeading(final String heading) {
        store.put(TC_HEADING_KEY, StorageValue.of(heading));
    }

    public String getLink() {
        return store.get(TC_LINK_KEY).asString().or("");
    }

    public void setLink(final String link) {
        store.put(TC_LINK_KEY, StorageValue.of(link));
    }

    public TcState getTcState() {
        // A missing flag reads as NO_TC; a stored integer that matches no state, such as 1, yields
        // null.
        return TcState.of(store.get(TC_FLAG_KEY).asInteger().or(TcState.NO_TC.getValue()));
    }

    public void setTcState(final TcState state) {
        store.put(TC_FLAG_KEY, StorageValue.of(state.getValue()));
    }

    public boolean isAcceptable() {
        // True for NO_TC or ACCEPTED, so a flag that was never set reads as NO_TC and counts as
        // acceptable.
        return getTcState() == TcState.NO_TC || getTcState() == TcState.ACCEPTED;
    }

    public boolean isPendingAcceptance() {
        return getTcState() == TcState.PENDING_FOR_ACCEPTANCE;
    }

    public boolean isFlagEmpty() {
        // Tells a never-stored flag apart from a stored NO_TC, which getTcState alone cannot do.
        return store.get(TC_FLAG_KEY).isNull();
    }

    public boolean isVisible() {
        return store.get(TC_VISIBLE_KEY).asBoolean().or(false);
    }

    public void setVisible(final boolean value) {
        store.put(TC_VISIBLE_KEY, StorageValue.of(value));
    }

    public void clearAll() {
        store.remove(TC_AGENT_STATE_KEY);
        store.remove(TC_MAIN_VISIBLE_KEY);
        store.remove(TC_LINK_KEY);
        store.remove(TC_FLAG_KEY);
        store.remove(TC_HEADING_KEY);
        store.remove(TC_DECISION_DATETIME_KEY);
        store.remove(TC_DECISION_DATETIME_LONG_KEY);
        store.remove(TC_VISIBLE_KEY);
    }

    public void importFrom(final BackupStorage backup) {
        for (SettingsKey key : SYNC_KEYS) {
            String group = key.getGroup();
            // Backup entries are looked up by group name, and the ones present are stored as
            // string values.
            if (backup.contains(group)) {
                store.put(key, StorageValue.of(backup.getString(group)));
            }
        }
    }

    public void exportTo(final BackupStorage backup) {
        StorageValue value;
        for (SettingsKey key : SYNC_KEYS) {
            value = store.get(key);
            // Keys with no stored value are skipped; the others are written under their group as
            // strings.
            if (!value.isNull()) {
                backup.put(key.getGroup(), value.asString().orNull());
            }
        }
    }
}
