/*
 * Keeps an audit table of per-app rx/tx byte counts for named usage sections, governed by the
 * "keepDataDays" setting. When it is positive, recordUsage inserts one row per app stamped with
 * created_at, and purgeSection stamps a section's live rows with deleted_at, then deletes rows
 * stamped more than that many days ago. When the setting is zero, negative or unset, nothing is
 * recorded and purging wipes the whole table.
 */
package app.datausage;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import app.sqlite.Database;

import app.database.DatabaseHelper;

import net.elrora.TrafficStats2;
import net.elrora.UsageCollector;

public class TemAuditLogger {

    public static final String AUDIT_TABLE = "tem_audit_log";

    /**
     * SimpleDateFormat is not thread-safe, so all access goes through the synchronized formatDate.
     * The zero-padded year-first pattern makes string order match time order, which the
     * "deleted_at < ?" comparison depends on.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final long ONE_DAY_MS = 1000L * 60L * 60L * 24L;
    private static final String AUDIT_TAG = "TemAudit";
    private static final SettingsKey KEEP_DAYS_SETTING = SettingsKey.of(AUDIT_TAG, "keepDataDays");

    private final DatabaseHelper database;
    private final SettingsStorage settings;

    @Inject
    public TemAuditLogger(final DatabaseHelper database, final SettingsStorage settings) {
        this.database = database;
        this.settings = settings;
    }

    private static void clearAuditLog(final app.sqlite.Database db) {
        db.delete(AUDIT_TABLE, null, null);
    }

    private static void deleteOldRecords(final app.sqlite.Database db, int keepDays) {
        Date date = new Date();
        // For example, keepDays 3 moves the cutoff back 3 × 86,400,000 = 259,200,000 ms. The int
        // is widened to long before multiplying.
        long targetMs = date.getTime() - (keepDays * ONE_DAY_MS);
        // In SQL a null deleted_at never satisfies "<", so rows that are still live survive this
        // delete.
        db.delete(AUDIT_TABLE, "deleted_at < ?", new String[]{formatDate(new Date(targetMs))});
    }

    private static String currentTimestamp() {
        Date date = new Date();
        return formatDate(date);
    }

    private int getKeepDataDays() {
        // An absent setting becomes 0, which callers treat as "keep nothing".
        return settings.getValue(KEEP_DAYS_SETTING).asInteger().or(0);
    }

    private static synchronized String formatDate(Date date) {
        return DATE_FORMAT.format(date);
    }

    public void recordUsage(String section, UsageCollector diffStats) {
        int keepData = getKeepDataDays();
        if (keepData > 0) {
            app.sqlite.Database db = this.database.getWritableDatabase();
            // One map is reused for every row; each loop pass overwrites all six columns, so no
            // value carries over from the previous app.
            Map<String, Object> values = new HashMap<>();

            // All rows of one call share a single timestamp, so a batch can be picked out by
            // created_at.
            String dataTimestamp = currentTimestamp();

            for (Map.Entry<Integer, TrafficStats2> entry : diffStats.getStatsMap().entrySet()) {
                values.put("section", section);
                values.put("app_id", entry.getKey());
                TrafficStats2 stats = entry.getValue();

                values.put("rx", stats.getRxBytes());
                values.put("tx", stats.getTxBytes());
                values.put("created_at", dataTimestamp);
                db.insert(AUDIT_TABLE, null, values);
            }
        }
    }

    public void purgeSection(String section) {
        app.sqlite.Database db = this.database.getWritableDatabase();

        int daysToKeep = getKeepDataDays();
        final boolean shouldKeepData = daysToKeep > 0;
        if (shouldKeepData) {
            String DELETED_AT = "deleted_at";
            // The "IS NULL" condition only stamps rows not stamped yet, so a row keeps its first
            // deletion time across later purges.
            db.update(AUDIT_TABLE,
                    ImmutableMap.<String, Object>of(DELETED_AT, currentTimestamp()),
                    DELETED_AT + " IS NULL AND section = ?",
                    new String[]{section});

            deleteOldRecords(db, daysToKeep);
        } else {
            // This branch deletes rows of every section, not just the one passed in.
            clearAuditLog(db);
        }
    }
}
