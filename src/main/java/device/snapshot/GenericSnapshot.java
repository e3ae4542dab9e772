/*
 * Builds snapshots from the injected set of SnapshotItems. update replaces currentSnapshot via
 * buildPartialSnapshot, which always writes items flagged for partial snapshots. Other items are
 * collected separately, and only their new or changed entries since the previous build are added.
 * writeChunkTo logs currentSnapshot, serializes it with the escaper picked by the VersionSelector,
 * and bumps the counter stamped as SnapshotID in the next build. setActive clears the baseline so
 * the next build sends every entry, and getItems is a separate full dump that marks silent items
 * as not_available.
 */
package device.snapshot;

import java.io.IOException;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.serial.SerialBuffer;
import app.util2.VersionSelector;
import app.util2.KeyValueStore;
import app.util2.Preconditions2;
import app.util2.StringEscaper;

/**
 * Snapshot stream built from the bound snapshot items.
 */

abstract class GenericSnapshot implements SnapshotStream {
    static final String SNAPSHOT_ID_KEY = "SnapshotID";
    /**
     * Longest piece logged per line; longer serialized items are split across several debug lines.
     */
    private static final int MAX_CHUNK_LENGTH = 3060;
    private static final Logger LOG = LoggerFactory.getLogger(GenericSnapshot.class);

    private final Set<SnapshotItem> items;
    private final VersionSelector snapshotOptionsProvider;

    /**
     * Chunks written since the last activation; each build stamps its current value as SnapshotID.
     */
    private int snapshotCounter;
    /**
     * Starts empty, so writeChunkTo before any update writes an empty store.
     */
    private KeyValueStore currentSnapshot;
    /**
     * Non-partial entries from the last build, used as the baseline for the change check.
     */
    private KeyValueStore previousSnapshot;

    protected GenericSnapshot(Set<SnapshotItem> items, VersionSelector snapshotOptionsProvider) {
        Preconditions2.checkNotNullWithMessage(items, "items could not be null");
        this.snapshotOptionsProvider = snapshotOptionsProvider;
        this.items = items;

        currentSnapshot = new KeyValueStore();
        previousSnapshot = new KeyValueStore();
    }

    /**
     * Returns the current entries that are new or whose value differs from the previous items.
     */
    private static KeyValueStore diffSnapshots(KeyValueStore currentSnapshotItems,
                                               KeyValueStore previousSnapshotItems) {
        KeyValueStore diffSnapshot = new KeyValueStore();

        // Values are compared by toString, so Integer 5 and String "5" count as unchanged. Keys
        // present only in the previous store are not reported at all.
        Map<String, Object> previous = previousSnapshotItems.getMap();

        for (Map.Entry<String, Object> currentSnapshotEntry : currentSnapshotItems.getMap().entrySet()) {
            String val = null;
            Object o = previous.get(currentSnapshotEntry.getKey());
            if (o != null) {
                val = o.toString();
            }
            String newVal = currentSnapshotEntry.getValue().toString();
            String key = currentSnapshotEntry.getKey();
            // No previous value means the entry is new; right after setActive this holds for every
            // entry.
            if (val == null) {
                diffSnapshot.putObject(key, currentSnapshotEntry.getValue());
            } else {
                Preconditions2.checkNotNullWithMessage(val, String.format("val cannot be null [%s]", key));
                Preconditions2.checkNotNullWithMessage(newVal, "newVal cannot be null");
                // For example, a previous "80" against a current "80" is skipped, while a current
                // "79" is included.
                if (!val.equals(newVal)) {
                    diffSnapshot.putObject(key, currentSnapshotEntry.getValue());
                }
            }
        }
        return diffSnapshot;
    }

    private static void logSnapshot(KeyValueStore snapshot, StringEscaper escaper) {
        KeyValueStore sortedSnapshotItems = new KeyValueStore();

        LOG.debug("Snapshot:");

        // A TreeMap sorts the entries by key so the debug log lists them alphabetically.
        NavigableMap<String, Object> sortedMap = new TreeMap<>(snapshot.getMap());
        for (Map.Entry<String, Object> entry : sortedMap.entrySet()) {
            sortedSnapshotItems.putObject(entry.getKey(), entry.getValue());
        }

        final String sep = "\n\t";
        // Serializes with a newline-tab separator and splits on it so each entry gets its own log
        // call and chunking.
        String[] items = sortedSnapshotItems.serializeWith(sep, escaper).split(sep);
        for (String item : items) {
            logChunked(item);
        }
    }

    /**
     * A 7000-character item logs as pieces of 3060, 3060 and 880 characters. The first piece gets
     * one tab and the continuations get two, because first turns true after the first piece.
     */
    private static void logChunked(String text) {
        boolean first = false;
        while (text != null && text.length() > MAX_CHUNK_LENGTH) {
            LOG.debug(first ? "\t\t{}" : "\t{}", text.substring(0, MAX_CHUNK_LENGTH));
            text = text.substring(MAX_CHUNK_LENGTH);
            first = true;
        }

        LOG.debug(first ? "\t\t{}" : "\t{}", text);
    }

    /**
     * Resets the snapshot counter when activated and
     * always clears the previous snapshot.
     */
    @Override
    public void setActive(boolean active) {
        if (active) {
            snapshotCounter = 0;
        }
        // Clearing the baseline makes the next buildPartialSnapshot treat every non-partial entry
        // as new, so a full set is sent after each activation change.
        previousSnapshot.clear();
    }

    /**
     * Logs the current snapshot, writes it to the given {@link SerialBuffer}
     * and increments the snapshot counter.
     */
    @Override
    public void writeChunkTo(SerialBuffer buffer) throws IOException {
        // The escaper is chosen on every write, so a changed version selection applies from the
        // next chunk.
        StringEscaper snapshotSerializer = snapshotOptionsProvider.selectStrategy();
        logSnapshot(currentSnapshot, snapshotSerializer);
        buffer.writeString(currentSnapshot.serializeWithEscaper(snapshotSerializer));
        // Incremented after writing, so the next update stamps a SnapshotID one higher. Writing
        // twice without an update sends the same content and the same embedded ID.
        snapshotCounter++;
    }

    /**
     * Returns all snapshot items; an item that adds nothing is marked as not available.
     */
    public KeyValueStore getItems() {
        KeyValueStore result = new KeyValueStore();
        for (SnapshotItem item : items) {
            // Counting entries before each item lets the check below catch items that added
            // nothing, including ones that threw SnapshotException; other exceptions propagate to
            // the caller.
            int keys = result.entryCount();
            try {
                item.add(result);
            } catch (SnapshotException e) {
                LOG.error("fix me [{}]", item.getName(), e);
            }
            if (result.entryCount() == keys) {
                // Keyed by getName, which can differ from the key an item writes, as in
                // DynamicAdminPasswordItem.
                result.putString(item.getName(), "not_available");
            }
        }
        return result;
    }

    /**
     * Adds the items needed for a partial snapshot, and the other items
     * only where they changed since the previous build.
     */
    protected KeyValueStore buildPartialSnapshot() {
        KeyValueStore snapshot = new KeyValueStore();
        // Uses the counter value before writeChunkTo increments it.
        snapshot.putInteger(SNAPSHOT_ID_KEY, snapshotCounter);
        KeyValueStore currentSnapshotItems = new KeyValueStore();

        for (SnapshotItem snapshotItem : items) {
            if (snapshotItem.isNeededForPartialSnapshot()) {
                try {
                    // Partial items go straight into the result, so they are sent on every build
                    // whether or not they changed.
                    snapshotItem.add(snapshot);
                } catch (SnapshotException e) {
                    LOG.warn("Unable to add SnapshotItem: " + snapshotItem.toString(), e);
                } catch (Exception e) {
                    LOG.error("Partial Snapshot Exception", e);
                }
            } else {
                try {
                    snapshotItem.add(currentSnapshotItems);
                } catch (SnapshotException e) {
                    LOG.warn("Unable to add SnapshotItem:" + snapshotItem.toString(), e);
                } catch (Exception e) {
                    LOG.error(Exception.class.getSimpleName(), e);
                }
            }
        }

        KeyValueStore snapshotDiff = diffSnapshots(currentSnapshotItems, previousSnapshot);
        snapshot.putAll(snapshotDiff);
        // The baseline becomes the full current set, not the diff, so unchanged entries stay in
        // it. An item that failed in this build is missing from the new baseline, so its next
        // value counts as new.
        previousSnapshot = currentSnapshotItems;
        return snapshot;
    }

    @Override
    public String toString() {
        return "GenericSnapshot [snapshotId=" + snapshotCounter + ", snapshotString=" + currentSnapshot + "]";
    }

    @Override
    public final void update() {
        currentSnapshot = buildPartialSnapshot();
    }
}
