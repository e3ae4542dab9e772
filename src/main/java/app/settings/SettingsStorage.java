package app.settings;

import app.util2.Password;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The agent's settings: values named section.key, kept in the settings database (see
 * {@link SecureSettingsStorage}). A value that was never set reads as {@link StorageValue#nullValue()},
 * so callers give their defaults through the typed accessors, e.g. {@code getValue(key).asBoolean().or(false)}.
 *
 * <p>The default methods are the other names under which callers across the agent read and write
 * the same values.
 */
public interface SettingsStorage {

    void deleteByKeyPrefix(@NotNull SettingsKey key);

    @NotNull
    SettingsSection getSection(@NotNull String sectionName);

    @NotNull
    List<SettingsSection> getSectionsByPrefix(@NotNull String sectionName);

    @NotNull
    StorageValue getValue(@NotNull SettingsKey key);

    void deleteValue(@NotNull SettingsKey key);

    boolean setSecureValue(@NotNull SettingsKey key, @NotNull Password secureValue);

    void deleteSection(@NotNull String sectionName);

    boolean setValue(@NotNull SettingsKey key, @NotNull StorageValue value);

    @Nullable
    Password getSecureValue(@NotNull SettingsKey key);

    void setSection(@NotNull SettingsSection section);

    @NotNull
    List<SettingsSection> getAllSections();

    @NotNull
    default StorageValue get(@NotNull SettingsKey key) {
        return getValue(key);
    }

    @NotNull
    default StorageValue getSetting(@NotNull SettingsKey key) {
        return getValue(key);
    }

    @NotNull
    default StorageValue find(@NotNull SettingsKey key) {
        return getValue(key);
    }

    @NotNull
    default StorageValue read(@NotNull SettingsKey key) {
        return getValue(key);
    }

    default boolean put(@NotNull SettingsKey key, @NotNull StorageValue value) {
        return setValue(key, value);
    }

    default boolean set(@NotNull SettingsKey key, @NotNull StorageValue value) {
        return setValue(key, value);
    }

    default boolean putValue(@NotNull SettingsKey key, @NotNull StorageValue value) {
        return setValue(key, value);
    }

    default void remove(@NotNull SettingsKey key) {
        deleteValue(key);
    }

    default void deleteKey(@NotNull SettingsKey key) {
        deleteValue(key);
    }

    default void removeValue(@NotNull SettingsKey key) {
        deleteValue(key);
    }

    default void delete(@NotNull SettingsKey key) {
        deleteValue(key);
    }

    default void clear(@NotNull SettingsKey key) {
        deleteValue(key);
    }

    default void deleteAll(@NotNull SettingsKey key) {
        deleteByKeyPrefix(key);
    }

    default void remove(@NotNull String sectionName) {
        deleteSection(sectionName);
    }

    default void clearSection(@NotNull String sectionName) {
        deleteSection(sectionName);
    }

    default void removeSection(@NotNull String sectionName) {
        deleteSection(sectionName);
    }

    default void clearGroup(@NotNull String sectionName) {
        deleteSection(sectionName);
    }

    @NotNull
    default SettingsSection section(@NotNull String sectionName) {
        return getSection(sectionName);
    }

    @NotNull
    default List<SettingsSection> getSections(@NotNull String sectionName) {
        return getSectionsByPrefix(sectionName);
    }

    default void saveSection(@NotNull SettingsSection section) {
        setSection(section);
    }

    default void save(@NotNull SettingsSection section) {
        setSection(section);
    }

    default void putSection(@NotNull SettingsSection section) {
        setSection(section);
    }

    @NotNull
    default List<SettingsSection> getSections() {
        return getAllSections();
    }
}
