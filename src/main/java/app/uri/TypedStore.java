/*
 * Typed key-value store contract. It pairs primitive putters with boxed getters, and adds string,
 * integer and URI arrays, nested stores, copying and partial equality.
 */
package app.uri;

public interface TypedStore {
    Byte getByte(String key);

    Character getCharacter(String key);

    Double getDouble(String key);

    Float getFloat(String key);

    Integer getInt(String key);

    Long getLong(String key);

    Short getShort(String key);

    void putBoolean(String key, boolean value);

    void putByte(String key, byte value);

    void putCharacter(String key, char value);

    void putDouble(String key, double value);

    void putFloat(String key, float value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putShort(String key, short value);

    TypedStore copy();

    Boolean getBoolean(String key);

    Integer[] getIntegerArray(String key);

    String getString(String key);

    String[] getStringArray(String key);

    /**
     * URI values use the AccountListener type, the same type that UriFactory and FileUriFactory
     * return.
     */
    AccountListener getUri(String key);

    boolean equalsPartially(Object other);

    void putIntegerArray(String key, Integer[] values);

    /**
     * Nests another store under a key, and putStoreArray does the same for an array of stores.
     */
    void putStore(String key, TypedStore typedStore);

    void putStoreArray(String key, TypedStore[] typedStores);

    void putString(String key, String value);

    void putStringArray(String key, String[] values);

    void putUri(String key, AccountListener uriValue);
}
