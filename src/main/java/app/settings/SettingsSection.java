/*
 * A named, in-memory map from keys to StorageValue, which SecureSettingsStorage fills from rows
 * and writes back entry by entry. Missing keys read as StorageValue.nullValue(), and child
 * sections start from a copy of the parent's entries. The alias methods at the end delegate to the
 * primary accessors.
 */
package app.settings;

import com.google.common.base.Optional;

import app.setup.VersionException;
import app.util2.DigestUtils;
import app.util2.HashAlgorithm;
import app.util2.Preconditions2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class SettingsSection {

    private final String sectionName;
    private final Map<String, StorageValue> entries;

    public SettingsSection(String name) {
        Preconditions2.checkNotEmpty(name, "Name should not be null or empty");
        this.sectionName = name;
        this.entries = new HashMap<String, StorageValue>();
    }

    /**
     * The copy is shallow: the child gets its own map but shares the parent's StorageValue
     * objects. Later puts on either section do not reach the other.
     */
    public SettingsSection(String name, SettingsSection parent) {
        Preconditions2.checkNotNull(parent);
        this.sectionName = name;
        this.entries = new HashMap<String, StorageValue>(parent.entries);
    }

    @NotNull
    public StorageValue getEntry(String key) {
        if (entries.containsKey(key)) {
            return entries.get(key);
        } else {
            return StorageValue.nullValue();
        }
    }

    public String getSectionName() {
        return sectionName;
    }

    /**
     * Same as {@link #getSectionName()}.
     */
    public String getName() {
        return getSectionName();
    }

    /**
     * Entries without a string form are left out, so the result can hold fewer entries than size()
     * reports.
     */
    public Map<String, String> getStringValues() {

        final Map<String, String> stringValues = new HashMap<String, String>(entries.size());
        for (final Map.Entry<String, StorageValue> e : entries.entrySet()) {
            if (e.getValue().asString().isPresent()) {
                stringValues.put(e.getKey(), e.getValue().asString().get());
            }
        }
        return stringValues;
    }

    /**
     * Only string values feed the SHA-256 digest, appended in ascending key order with no
     * separators. Keys themselves and entries with no string form add nothing. A VersionException
     * from the digest is rethrown as IllegalStateException.
     */
    public String computeHash() {
        try {
            final List<String> sortedKeys = new ArrayList<String>(entries.keySet());

            Collections.sort(sortedKeys);
            final StringBuilder builder = new StringBuilder();
            for (final String key : sortedKeys) {
                final Optional<String> stringOptional = entries.get(key).asString();
                if (stringOptional.isPresent()) {
                    builder.append(stringOptional.get());
                }
            }

            return DigestUtils.digestString(builder.toString(), HashAlgorithm.SHA_256);
        } catch (VersionException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns a read-only view backed by the map, so it reflects later putEntry calls.
     */
    public Set<String> getKeys() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    /**
     * Replaces any existing value for the key.
     */
    public void putEntry(String key, StorageValue value) {
        entries.put(key, value);
    }

    public SettingsSection createChild(String name) {
        return new SettingsSection(name, this);
    }

    public int size() {
        return entries.size();
    }

    public Collection<StorageValue> getValues() {
        return Collections.unmodifiableCollection(entries.values());
    }

    // Other names under which callers use a section.

    @NotNull
    public StorageValue getValue(String key) {
        return getEntry(key);
    }

    public void setValue(String key, StorageValue value) {
        putEntry(key, value);
    }

    public Set<String> keySet() {
        return getKeys();
    }

    public Collection<StorageValue> values() {
        return getValues();
    }

    /**
     * Both map aliases return a fresh copy of the string values, so edits to the result do not
     * reach the section.
     */
    public Map<String, String> getSectionMap() {
        return getStringValues();
    }

    public Map<String, String> asMap() {
        return getStringValues();
    }
}
