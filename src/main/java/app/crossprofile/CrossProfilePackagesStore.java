/*
 * Persists the cross-profile package names as one comma-joined string under the
 * CrossProfileComm/Packages settings key. Each add or remove loads the string into a HashSet,
 * changes it, writes it back and returns that same set, so duplicates collapse and order is not
 * kept.
 */
package app.crossprofile;

import com.google.common.collect.Sets;

import app.text.Joiner2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

public class CrossProfilePackagesStore {
    private static final String GROUP_NAME = "CrossProfileComm";
    private static final String PACKAGES_NAME = "Packages";
    static final SettingsKey PACKAGES_KEY = SettingsKey.of(GROUP_NAME, PACKAGES_NAME);
    private final SettingsStorage settingsStore;

    @Inject
    CrossProfilePackagesStore(SettingsStorage settingsStore) {
        this.settingsStore = settingsStore;
    }

    /**
     * A missing or empty value gives a fresh mutable set, and "a,b" gives {a, b}.
     */
    private Set<String> loadPackages() {
        String packages = settingsStore.getValue(PACKAGES_KEY).getString().orNull();
        if (packages == null || packages.isEmpty()) {
            return new HashSet<>();
        }
        return Sets.newHashSet(packages.split(","));
    }

    private void savePackages(final Set<String> packages) {
        settingsStore.setValue(PACKAGES_KEY, StorageValue.of(Joiner2.on(",").join(packages)));
    }

    public Set<String> addPackages(final String[] packages) {
        final Set<String> storedPackages = loadPackages();
        Collections.addAll(storedPackages, packages);
        savePackages(storedPackages);
        return storedPackages;
    }

    public void clearStoredPackages() {
        settingsStore.deleteValue(PACKAGES_KEY);
    }

    public Set<String> removeStoredPackages(final String[] packages) {
        final Set<String> storedPackages = loadPackages();
        // Names that aren't stored are ignored; removing every name saves an empty string, which
        // loads back as an empty set.
        storedPackages.removeAll(Arrays.asList(packages));
        savePackages(storedPackages);
        return storedPackages;
    }
}
