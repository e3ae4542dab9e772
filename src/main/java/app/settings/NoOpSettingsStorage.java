/*
 * A SettingsStorage that keeps nothing. Writes report success and are dropped, deletes do nothing,
 * and reads return the shared null StorageValue, a new empty section, null for secure values or an
 * empty list. A value written with setValue therefore always reads back as absent.
 */
package app.settings;

import app.util2.Password;

import java.util.Collections;
import java.util.List;

/** Settings storage stub that keeps no values. */
public class NoOpSettingsStorage implements SettingsStorage {

    @Override
    public StorageValue getValue(SettingsKey key) {
        // Always returns the same shared instance, whose isNull() is true.
        return StorageValue.nullValue();
    }

    @Override
    public boolean setValue(SettingsKey key, StorageValue value) {
        return true;
    }

    @Override
    public void deleteValue(SettingsKey key) {
    }

    @Override
    public SettingsSection getSection(String name) {
        // Each call returns a new, unpopulated section with the requested name; nothing is cached
        // between calls.
        return new SettingsSection(name);
    }

    @Override
    public boolean setSecureValue(SettingsKey key, Password password) {
        // Reports success although nothing is kept.
        return true;
    }

    @Override
    public Password getSecureValue(SettingsKey key) {
        // Returns null: no secure value is kept for any key.
        return null;
    }

    @Override
    public void deleteByKeyPrefix(SettingsKey settingsKey) {
    }

    @Override
    public void deleteSection(String group) {
    }

    @Override
    public void setSection(SettingsSection settingsSection) {
    }

    @Override
    public List<SettingsSection> getSectionsByPrefix(String name) {
        // Collections.emptyList is immutable, so a caller adding to the result gets
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public List<SettingsSection> getAllSections() {
        // This is empty for the same reason: setSection and setValue keep nothing that could be
        // listed.
        return Collections.emptyList();
    }
}
