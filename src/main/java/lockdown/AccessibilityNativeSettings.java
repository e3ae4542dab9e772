/*
 * Keeps the accessibility-native allowed-package list and a polling flag in settings storage,
 * under keys in the "AccessibilityNativeAllowed" section. It also decides from lockdown and
 * admin-mode state whether accessibility may be changed. Every read and write goes straight to the
 * stores, so the singleton holds no state beyond its three stores. The Companion exposes the two
 * keys to other code.
 */
package lockdown;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import net.quaritor.mobicontrol.admin.AdminModeStorage;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

@Singleton
public final class AccessibilityNativeSettings {
    private final SettingsStorage storage;
    private final LockdownSettingsStore lockdownStorage;
    private final AdminModeStorage adminModeStorage;
    /**
     * Same text as the section part of both keys built in the static block, so clearPackages
     * targets the section those two keys live in.
     */
    private static final String SECTION_NAME = "AccessibilityNativeAllowed";
    private static final SettingsKey packagesKey;
    private static final SettingsKey pollingActiveStateKey;
    public static final Companion Companion;

    @Inject
    public AccessibilityNativeSettings(SettingsStorage storage, LockdownSettingsStore lockdownStorage, AdminModeStorage adminModeStorage) {
        this.storage = storage;
        this.lockdownStorage = lockdownStorage;
        this.adminModeStorage = adminModeStorage;
    }

    private final boolean isInAdminMode() {
        return adminModeStorage.isInAdminMode();
    }

    private final boolean isLockdownActive() {
        return lockdownStorage.isLockdownEnabled();
    }

    public final void clearPackages() {
        storage.remove(SECTION_NAME);
    }

    public final ImmutableCollection<String> getPackages() {
        // An absent value falls back to an empty array, giving an empty immutable list rather than
        // null. ImmutableList.copyOf throws if an element is null.
        ImmutableCollection<String> packages = ImmutableList.copyOf(storage.get(packagesKey).as(String[].class).or(new String[0]));
        return packages;
    }

    public final boolean isPollingActive() {
        // Defaults to false when nothing was stored.
        Boolean pollingActive = storage.get(pollingActiveStateKey).asBoolean().or(false);
        return pollingActive;
    }

    /**
     * Example: lockdown on and not in admin mode gives false; lockdown on in admin mode gives
     * true; lockdown off gives true whatever the mode.
     */
    public final boolean canChangeAccessibility() {
        return !this.isLockdownActive() || this.isInAdminMode();
    }

    public final boolean isLockdownDisabled() {
        // True exactly when AFW soft blocking is off; the lockdown-enabled flag is not consulted
        // here.
        return !lockdownStorage.isAfwSoftBlockingEnabled();
    }

    public final void setPackages(List<String> packages) {
        // Stored as an array so getPackages can read it back as String[]; an empty list stores an
        // empty array.
        String[] packageArray = packages.toArray(new String[0]);

        storage.put(packagesKey, StorageValue.ofObject(packageArray));
    }

    public final void setPollingActive(boolean active) {
        storage.put(pollingActiveStateKey, StorageValue.of(active));
    }

    static {
        Companion = new Companion();
        SettingsKey key = SettingsKey.of("AccessibilityNativeAllowed", "Packages");
        packagesKey = key;
        key = SettingsKey.of("AccessibilityNativeAllowed", "PollingActiveState");
        pollingActiveStateKey = key;
    }

    public static final class Companion {
        public final SettingsKey getPackagesKey() {
            return AccessibilityNativeSettings.packagesKey;
        }

        public final SettingsKey getPollingActiveStateKey() {
            return AccessibilityNativeSettings.pollingActiveStateKey;
        }

        private Companion() {
        }
    }
}
