/*
 * Keeps string, integer and byte array values in three separate hash maps, so one key can hold a
 * value of each type at once, and contains is true if any map has it. BrameMexStore saves an
 * instance of this class as its connection backup.
 */
package velbevan;

import java.util.HashMap;
import java.util.Map;

import app.backup.BackupStorage;

/**
 * Backup storage that keeps its values in memory.
 */
public class InMemorySettingsStore implements BackupStorage {
    private final Map<String, String> stringValues = new HashMap<>();
    private final Map<String, Integer> intValues = new HashMap<>();
    private final Map<String, byte[]> byteValues = new HashMap<>();

    @Override
    public boolean contains(String key) {
        return stringValues.containsKey(key)
                || intValues.containsKey(key)
                || byteValues.containsKey(key);
    }

    @Override
    public void putInt2(String key, int value) {
        intValues.put(key, value);
    }

    @Override
    public byte[] getByteArray(String key) {
        return byteValues.get(key);
    }

    @Override
    public void putByteArray(String key, byte[] value) {
        // The array reference is stored as given, so later changes by the caller show up in the
        // stored value.
        byteValues.put(key, value);
    }

    @Override
    public int getInt(String key) {
        Integer ret = intValues.get(key);
        // Missing integer keys read as 0, while missing string and byte array keys read as null,
        // so getInt cannot tell a stored 0 from an absent key.
        return ret == null ? 0 : ret;
    }

    @Override
    public String getString(String key) {
        return stringValues.get(key);
    }

    @Override
    public void put(String key, String value) {
        stringValues.put(key, value);
    }
}
