/*
 * Stores a set of blocked package names in one settings section, as a count key plus one indexed
 * package key per name, and reads them back. updateBlockedApps reads the stored names, merges them
 * with the new ones in a set, and hands the result to storeBlockedApps. storeBlockedApps deletes
 * the whole section and then rewrites the count and every entry. isWhiteListEnabled only checks
 * whether the stored count is above zero.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

public class ApplicationWhitelistSettingsStorage {
    static final String SECTION_BLOCKED = "PRCBlockedList";
    static final SettingsKey KEY_BLOCKED_COUNT = SettingsKey.of(SECTION_BLOCKED, "Count");
    static final SettingsKey KEY_BLOCKED = SettingsKey.of(SECTION_BLOCKED, "Package");
    private final SettingsStorage settingsStorage;

    @Inject
    public ApplicationWhitelistSettingsStorage(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * The section is deleted first so that indexed keys from an earlier, longer list do not
     * survive past the new count. Entries get indices 0 to size-1 in the collection's iteration
     * order.
     */
    private void storeBlockedApps(final Collection<String> packages) {
        clearBlockedSection();

        settingsStorage.setValue(KEY_BLOCKED_COUNT, StorageValue.of(packages.size()));

        int counter = 0;
        for (final String packageName : packages) {
            settingsStorage.setValue(KEY_BLOCKED.withIndex(counter), StorageValue.of(packageName));
            ++counter;
        }
    }

    public void addBlockedApp(final String packageName) {
        updateBlockedApps(Arrays.asList(packageName));
    }


    public void clearBlockedSection() {
        settingsStorage.deleteSection(SECTION_BLOCKED);
    }

    public Collection<String> getBlockedApps() {
        final Collection<String> packages = new ArrayList<>();
        // A missing count reads as 0 and yields an empty list. An indexed entry that has no string
        // value is skipped, so the result can be shorter than the stored count.
        final int count = settingsStorage.getValue(KEY_BLOCKED_COUNT).asInteger().or(0);
        for (int i = 0; i < count; ++i) {
            final String app = settingsStorage.getValue(KEY_BLOCKED.withIndex(i)).asString().orNull();
            if (app != null) {
                packages.add(app);
            }
        }
        return packages;
    }

    public boolean isWhiteListEnabled() {
        return settingsStorage.getValue(KEY_BLOCKED_COUNT).asInteger().or(0) > 0;
    }

    /**
     * Synchronized so that two calls to this method cannot both read the old list and overwrite
     * each other's additions. Duplicates collapse in the set, and the stored order follows HashSet
     * iteration. For example, stored [a, b] plus [b, c] is stored as a, b, c with count 3.
     */
    public synchronized void updateBlockedApps(final Collection<String> packages) {
        final Set<String> union = new HashSet<>(packages);
        union.addAll(getBlockedApps());

        storeBlockedApps(union);
    }
}
