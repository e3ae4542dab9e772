/*
 * Persists two per-app usage tables in settings sections: the baseline and the accumulated diff
 * total. Each app is stored under "key<appId>" with the value "appId,rx,tx"; loadSnapshot parses
 * these back into a SimpleUsageTable. Saving a baseline replaces the old one, while
 * updateDiffTotal merges new diffs into the stored totals. Every clear and save is mirrored into
 * TemAuditLogger under the same section name. scheduleReset clears both sections inside one
 * database transaction.
 */
package app.datausage;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.ParseUtils;
import app.util2.StringUtils;

import java.util.Map;
import java.util.Set;

import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import app.sqlite.TransactionException;

import app.database.DatabaseHelper;

import net.elrora.SimpleUsageTable;
import net.elrora.TrafficStats2;
import net.elrora.UsageCollector;
import net.elrora.UsageTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsageBaselineStore {
    private static final int MODE_NONE = 0;
    private static final int MODE_BASELINE = 1;
    private static final int MODE_DIFF = 2;
    private static final Logger LOG = LoggerFactory.getLogger(UsageBaselineStore.class);
    /**
     * Section names in the settings store; they are also used as the section column in the audit
     * table.
     */
    private static final String BASELINE_KEY = "TemBaseline";
    public static final String DIFF_TOTAL_KEY = "TemDiffTotal";

    private final SettingsStorage store;
    private final TemAuditLogger auditLogger;
    private final DatabaseHelper taskRunner;

    @Inject
    public UsageBaselineStore(final SettingsStorage store,
                              final TemAuditLogger auditLogger,
                              final DatabaseHelper taskRunner) {
        this.store = store;
        this.auditLogger = auditLogger;
        this.taskRunner = taskRunner;
    }

    /**
     * Wraps both clears in a single method so that scheduleReset can hand them to runTransaction
     * as one unit.
     */
    private void clearBaselineAndDiff() throws TransactionException {
        clearBaseline();
        clearDiffTotal();
    }

    public void scheduleReset() {
        // Clears the baseline and the diff total inside a database transaction.
        taskRunner.getWritableDatabase().runTransaction(this::clearBaselineAndDiff);
    }

    public UsageCollector getBaseline() {
        return loadSnapshot(BASELINE_KEY);
    }

    public UsageTable getDiffTotal() {
        return loadSnapshot(DIFF_TOTAL_KEY);
    }

    /**
     * Returns null when the section has no entries at all. A section whose entries all fail to
     * parse returns an empty table instead, because the size test checks the section, not the
     * result.
     */
    protected synchronized UsageTable loadSnapshot(String baseKey) {
        final SettingsSection section = store.getSection(baseKey);

        final Set<String> keys = section.getKeys();
        final UsageTable result = new SimpleUsageTable(keys.size());
        for (final String key : keys) {
            final String entry = section.getEntry(key).asString().or("");
            // An entry missing or stored blank counts as no data and is skipped without logging.
            if (StringUtils.isBlank(entry)) {
                continue;
            }
            final String[] parts = entry.split(",");
            final Optional<Integer> keyid = ParseUtils.parseInt(parts[0]);
            final Optional<Long> rx = ParseUtils.parseLong(parts[1]);
            final Optional<Long> tx = ParseUtils.parseLong(parts[2]);
            // A line with any field that does not parse is logged and dropped, while the other
            // apps are still loaded.
            if (keyid.isPresent() && rx.isPresent() && tx.isPresent()) {
                result.addStats(keyid.get(), rx.get(), tx.get());
            } else {
                LOG.error("Problem parsing one or more values:  {} - {} - {}", parts[0], parts[1], parts[2]);
            }
        }
        if (section.size() > 0) {
            return result;
        } else {
            return null;
        }
    }

    public void clearBaseline() {
        store.clearSection(BASELINE_KEY);
        auditLogger.purgeSection(BASELINE_KEY);
    }

    public void clearDiffTotal() {
        store.clearSection(DIFF_TOTAL_KEY);
        auditLogger.purgeSection(DIFF_TOTAL_KEY);
    }

    protected synchronized void saveSnapshot(String baseKey, UsageCollector diffStats) {
        // A fresh section is built, so only apps written in this call appear in what gets saved.
        final SettingsSection section = new SettingsSection(baseKey);
        final Map<Integer, TrafficStats2> statsMap = diffStats.getStatsMap();

        final StringBuilder buffer = new StringBuilder();
        final StringBuilder keyBuffer = new StringBuilder();
        for (final Map.Entry<Integer, TrafficStats2> entry : statsMap.entrySet()) {

            final TrafficStats2 stats = entry.getValue();
            // Apps with zero or negative total bytes are not stored, so loading them back later
            // just leaves them out.
            if (stats.getTotalBytes() <= 0) {
                continue;
            }

            // Both builders are reset and reused for every app instead of being reallocated.
            buffer.setLength(0);
            buffer.append(entry.getKey());
            buffer.append(',');
            buffer.append(stats.getRxBytes());
            buffer.append(',');
            buffer.append(stats.getTxBytes());

            keyBuffer.setLength(0);
            keyBuffer.append("key");
            keyBuffer.append(entry.getKey());

            // For example, app 10123 with rx 500 and tx 200 is stored under "key10123" as
            // "10123,500,200".
            section.putEntry(keyBuffer.toString(), StorageValue.of(buffer.toString()));
        }
        store.saveSection(section);
    }

    public void saveBaseline(UsageCollector diffStats) {
        // Clearing first also purges the audit section, so the old baseline rows are stamped
        // deleted before the new ones are inserted.
        clearBaseline();
        saveSnapshot(BASELINE_KEY, diffStats);
        auditLogger.recordUsage(BASELINE_KEY, diffStats);
    }

    public void updateDiffTotal(UsageCollector diffStats) {
        UsageTable totals = loadSnapshot(DIFF_TOTAL_KEY);
        if (totals == null) {
            // Used when no totals exist yet; the starting capacity is only a sizing hint.
            totals = new SimpleUsageTable(100);
        }
        for (Map.Entry<Integer, TrafficStats2> entry : diffStats.getStatsMap().entrySet()) {
            TrafficStats2 stats = entry.getValue();
            if (totals.getStatsMap().containsKey(entry.getKey())) {
                // For an app already in the totals, the new diff is combined with the stored stats
                // through plus before being handed to addStats. For example, stored rx 500/tx 200
                // and a diff of rx 30/tx 5 give a combined rx 530/tx 205.
                stats = stats.plus(totals.getStatsMap().get(entry.getKey()));
                totals.addStats(entry.getKey(), stats.getRxBytes(), stats.getTxBytes());
            } else {
                totals.addStats(entry.getKey(), stats.getRxBytes(), stats.getTxBytes());
            }
        }

        // The clear runs before the save so the section holds only what this save writes, and so
        // the previous total's audit rows are marked deleted before the new ones are recorded.
        clearDiffTotal();
        saveSnapshot(DIFF_TOTAL_KEY, totals);
        auditLogger.recordUsage(DIFF_TOTAL_KEY, totals);
    }
}
