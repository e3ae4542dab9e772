/*
 * String-keyed store of strings, ints and byte arrays, with a key-presence check.
 */
package app.backup;

public interface BackupStorage {
    boolean contains(String key);

    byte[] getByteArray(String key);

    int getInt(String key);

    String getString(String key);

    void put(String key, String value);

    void putByteArray(String key, byte[] value);

    void putInt2(String key, int value);
}
