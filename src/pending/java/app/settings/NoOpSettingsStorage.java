package app.settings;

import app.util2.Password;

import java.util.Collections;
import java.util.List;

/** Settings storage stub that keeps no values. */
public class NoOpSettingsStorage implements SettingsStorage {

    @Override
    public StorageValue readValue(SettingsKey key) {
        return StorageValue.nullValue();
    }

    @Override
    public boolean putValue(SettingsKey key, StorageValue value) {
        // Reports success although nothing is kept; a later read still returns the null value.
        return true;
    }

    @Override
    public void deleteValue(SettingsKey key) {
    }

    @Override
    public SettingsSection createNode(String name) {
        return new SettingsSection(name);
    }

    @Override
    public boolean canAccess(SettingsKey key, Password password) {
        // Allows every key whatever the password.
        return true;
    }

    @Override
    public Password getChangeObserver(SettingsKey key) {
        // Returns null, so callers get no observer for any key.
        return null;
    }

    @Override
    public void clearKey(SettingsKey settingsKey) {
    }

    @Override
    public void clearGroup(String group) {
    }

    @Override
    public void removeNode(SettingsSection settingsSection) {
    }

    @Override
    public List<SettingsSection> listNodes(String name) {
        return Collections.emptyList();
    }

    @Override
    public List<SettingsSection> listAllNodes() {
        return Collections.emptyList();
    }
}
