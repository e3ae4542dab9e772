package app.options;

import java.security.MessageDigest;

import collection.IndexedMap;

import util.HashCachingArrayMap;

/**
 * A map to host a set of user definable options.
 */
public final class Options implements DigestUpdatable {
    private final IndexedMap<Option<?>, Object> values = new HashCachingArrayMap<>();

    /**
     * Returns a non-null value for the option.
     *
     * <p>If there is no currently set value, then {@link Option#getValue} will be returned instead.
     *
     * @param option A non-null {@link Option}.
     * @param <T> The type of the {@link Option}.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(Option<T> option) {
        // containsKey separates an explicit null from an absent key. A stored null is returned as
        // null, not replaced by the default.
        return values.containsKey(option) ? (T) values.get(option) : option.getValue();
    }

    /**
     * Add all the entries from the given {@link Options} into this {@link Options}, overwriting
     * previous keys if present.
     */
    public void putAll(Options options) {
        // On a key clash, the entry from the given Options wins.
        values.putAllEntries(options.values);
    }

    /**
     * Sets a value of the given type for the given {@link Option}.
     *
     * <p>The value does not need to be non-null.
     *
     * @param option A non-null {@link Option}.
     * @param value The value.
     * @param <T> The type of the {@link Option}.
     */
    public <T> Options put(Option<T> option, T value) {
        values.put(option, value);
        return this;
    }

    /**
     * Remove the given option.
     */
    public Options remove(Option<?> option) {
        values.remove(option);
        return this;
    }

    @Override
    public String toString() {
        return "Options{" + "values=" + values + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public void update(MessageDigest messageDigest) {
        // The digest follows the map's index order, feeding each option with its stored value.
        // Unset options add nothing.
        for (int i = 0; i < values.size(); i++) {
            Option<?> key = values.keyAt(i);
            Object value = values.valueAt(i);

            updateEntry(key, value, messageDigest);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void updateEntry(Option<T> key, Object value, MessageDigest md) {
        key.update((T) value, md);
    }
}
