package app.messagebus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A key/value store for {@link Message2} objects.
 */
public class MessageBundle extends HashMap<String, Object> {
    /**
     * Plain HashMap underneath: null keys and null values are allowed, and instances are not
     * synchronized.
     */
    public MessageBundle () {

    }

    public MessageBundle (int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Returns the value associated with the given key, or a default value if no mapping of the
     * desired type exists for the given key.
     *
     * @param key   a String
     * @param defaultValue default value
     * @return an ArrayList<T> value
     */
    public <T> ArrayList<T> getArrayList(String key, ArrayList defaultValue) {
        // A key mapped to null reads the same as a missing key and gives the default.
        Object o = get(key);
        if (o == null) {
            return defaultValue;
        }
        try {
            // Only the ArrayList type is checked at runtime; element types are erased, so a wrong
            // element type fails later where an element is used.
            @SuppressWarnings("unchecked")
            ArrayList<T> value = (ArrayList<T>) o;
            return value;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /**
     * Returns the value associated with the given key, or an empty ArrayList if no mapping of the
     * desired type exists for the given key.
     *
     * @param key   a String
     * @return an ArrayList<T> value
     */
    public <T> ArrayList<T> getArrayList(String key) {
        // A new list per call, so callers may modify the returned default.
        return getArrayList(key, new ArrayList());
    }

    /**
     * Returns the value associated with the given key, or a default value if no mapping of the
     * desired type exists for the given key.
     *
     * @param key   a String
     * @param defaultValue default value
     * @return a boolean value
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        Object o = get(key);
        if (o == null) {
            return defaultValue;
        }
        try {
            // No conversion: a stored String such as "true" is not a Boolean and yields the
            // default.
            Boolean m = (Boolean) o;
            return m;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /**
     * Returns the value associated with the given key, or false if no mapping of the
     * desired type exists for the given key.
     *
     * @param key   a String
     * @return a boolean value
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Returns the value associated with the given key, or null if no mapping of the
     * desired type exists for the given key.
     *
     * @param key   a String
     * @return a char[] value
     */
    public char[] getCharArray(String key) {
        Object o = get(key);
        if (o == null) {
            return null;
        }
        try {
            // Returns the stored array itself, so writes through it change the bundle's contents.
            char[] value = (char[]) o;
            return value;
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Returns the value associated with the given key, or a default value if no mapping of the
     * desired type exists for the given key.
     *
     * @param key   a String
     * @param defaultValue  default value
     * @return a double value
     */
    public double getDouble(String key, double defaultValue) {
        Object o = get(key);
        if (o == null) {
            return defaultValue;
        }
        try {
            // Unboxing needs an exact Double; putInt("x", 5) then getDouble("x") gives 0.0, not
            // 5.0.
            double m = (Double) o;
            return m;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /**
     * Returns the value associated with the given key, or 0.0 if no mapping of the
     * desired type exists for the given key.
     *
     * @param key   a String
     * @return a double value
     */
    public double getDouble(String key) {
        return getDouble(key, 0.0);
    }

    /**
     * Returns the value associated with the given key, or a default value if no mapping of the
     * desired type exists for the given key.
     *
     * @param key   a String
     * @param defaultValue  default value
     * @return a float value
     */
    public float getFloat(String key, float defaultValue) {
        Object o = get(key);
        if (o == null) {
            return defaultValue;
        }
        try {
            // Exact Float only; a value stored with putDouble reads as the default here.
            float m = (Float) o;
            return m;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /**
     * Returns the value associated with the given key, or 0.0f if no mapping of the
     * desired type exists for the given key.
     *
     * @param key   a String
     * @return a float value
     */
    public float getFloat(String key) {
        return getFloat(key, 0f);
    }

    /**
     * Returns the value associated with the given key, or a default value if no mapping of the
     * desired type exists for the given key.
     *
     * @param key   a String
     * @param defaultValue  default value
     * @return a int value
     */
    public int getInt(String key, int defaultValue) {
        Object o = get(key);
        if (o == null) {
            return defaultValue;
        }
        try {
            // Exact Integer only; a Long such as 5L stored under the key gives the default.
            int m = (Integer) o;
            return m;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /**
     * Returns the value associated with the given key, or 0 if no mapping of the
     * desired type exists for the given key.
     *
     * @param key   a String
     * @return a int value
     */
    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * Returns the value associated with the given key, or a default value if no mapping of the
     * desired type exists for the given key.
     *
     * @param key   a String
     * @param defaultValue  default value
     * @return a long value
     */
    public long getLong(String key, long defaultValue) {
        Object o = get(key);
        if (o == null) {
            return defaultValue;
        }
        try {
            // Exact Long only; putInt("n", 5) then getLong("n") returns 0, since an Integer is not
            // a Long.
            long m = (Long) o;
            return m;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /**
     * Returns the value associated with the given key, or 0 if no mapping of the
     * desired type exists for the given key.
     *
     * @param key   a String
     * @return a long value
     */
    public long getLong(String key) {
        return getLong(key, 0);
    }

    /**
     * Returns the value associated with the given key
     *
     * @param key   a String
     * @return a <T> Object value
     */
    public <T> T getObject(String key) {
        Object o = get(key);
        // Unchecked cast: a type mismatch is not caught here but throws ClassCastException where
        // the caller assigns the result.
        return (o == null) ? null : (T) o;
    }

    /**
     * Returns the value associated with the given key, or a default value if no mapping of the
     * desired type exists for the given key.
     *
     * @param key   a String
     * @param defaultValue  default value
     * @return a String value
     */
    public String getString(String key, String defaultValue) {
        Object o = get(key);
        if (o == null) {
            return defaultValue;
        }
        try {
            // Non-String values, including StringBuilder or char[], give the default rather than
            // being converted.
            String m = (String) o;
            return m;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /**
     * Returns the value associated with the given key, or null if no mapping of the
     * desired type exists for the given key.
     *
     * @param key   a String
     * @return a String value
     */
    public String getString(String key) {
        // With a null default, a missing key and a wrong type look the same to the caller.
        return getString(key, null);
    }

    /**
     * Inserts an ArrayList value into the mapping of this MessageBundle, replacing
     * any existing value for the given key.
     *
     * @param key   a String
     * @param value an ArrayList<Object>
     */
    public void putArrayList(String key, ArrayList<? extends Object> value) {
        // Stored by reference, so later changes to the list show up in the bundle.
        put(key, value);
    }

    /**
     * Inserts a boolean value into the mapping of this MessageBundle, replacing
     * any existing value for the given key.
     *
     * @param key   a String
     * @param value a boolean
     */
    public void putBoolean(String key, boolean value) {
        // Autoboxed to Boolean, which is the exact type getBoolean requires.
        put(key, value);
    }

    /**
     * Inserts a char array value into the mapping of this MessageBundle, replacing
     * any existing value for the given key.
     *
     * @param key   a String
     * @param value a char[]
     */
    public void putCharArray(String key, char[] value) {
        put(key, value);
    }

    /**
     * Inserts a double value into the mapping of this MessageBundle, replacing
     * any existing value for the given key.
     *
     * @param key   a String
     * @param value a double
     */
    public void putDouble(String key, double value) {
        put(key, value);
    }

    /**
     * Inserts a float value into the mapping of this MessageBundle, replacing
     * any existing value for the given key.
     *
     * @param key   a String
     * @param value a float
     */
    public void putFloat(String key, float value) {
        put(key, value);
    }

    /**
     * Inserts an int value into the mapping of this MessageBundle, replacing
     * any existing value for the given key.
     *
     * @param key   a String
     * @param value an int
     */
    public void putInt(String key, int value) {
        // Stored as Integer; read it back with getInt, since getLong will not accept it.
        put(key, value);
    }

    /**
     * Inserts a long value into the mapping of this MessageBundle, replacing
     * any existing value for the given key.
     *
     * @param key   a String
     * @param value a long
     */
    public void putLong(String key, long value) {
        put(key, value);
    }

    /**
     * Inserts a String value into the mapping of this MessageBundle, replacing
     * any existing value for the given key.
     *
     * @param key   a String
     * @param value a String
     */
    public void putString(String key, String value) {
        put(key, value);
    }
}
