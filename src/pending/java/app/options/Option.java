package app.options;

import java.security.MessageDigest;

import util.Checks;

/**
 * Defines an option identified by its key, with a default value.
 *
 * @param <T> Type of this value
 * @see #of(String key, T value, DigestUpdater updater)
 */
public final class Option<T> {
    /**
     * Interface for computing digests of Option values.
     *
     * @param <T> Type of this value
     * @see Option#of(String key, T value, DigestUpdater updater)
     */
    public interface DigestUpdater<T> {
        void update(byte[] keyBytes, T value, MessageDigest messageDigest);
    }

    private final String key;
    private final T value;
    private final DigestUpdater<T> updater;

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static final DigestUpdater EMPTY_UPDATER = new DigestUpdater() {
        @Override
        public void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {
            // Do nothing.
        }
    };
    /**
     * Key bytes are encoded lazily and cached. The field is volatile so other threads see the
     * assigned array. Concurrent first calls may each encode the key, but they store equal bytes.
     */
    private volatile byte[] keyBytes;

    /**
     * Creates a new option with null as a default value for the given key.
     */
    public static <T> Option<T> ofNullValue(String key) {
        return new Option<T>(key, null, Option.<T>emptyUpdater());
    }

    /**
     * Creates a new option with the given objects and a no-op {@link DigestUpdater}.
     *
     * @param key The name of the option.
     * @param defaultValue A default value to use for the option.
     */
    public static <T> Option<T> ofValue(String key, T defaultValue) {
        return new Option<T>(key, defaultValue, Option.<T>emptyUpdater());
    }

    /**
     * Creates a new Option with the given objects and {@link DigestUpdater}.
     *
     * @param key The name of the option.
     * @param value A default value to use for the option.
     * @param digestUpdater {@link DigestUpdater} that can be used to compute
     * digest.
     */
    public static <T> Option<T> of(String key, T value, DigestUpdater<T> digestUpdater) {
        return new Option<>(key, value, digestUpdater);
    }

    /**
     * Simple {@link DigestUpdater} that does nothing.
     */
    @SuppressWarnings("unchecked")
    private static <T> DigestUpdater<T> emptyUpdater() {
        return EMPTY_UPDATER;
    }

    /**
     * Use {@link #ofValue} and {@link #ofNullValue} to create options.
     */
    private Option(String key, T defaultValue, DigestUpdater<T> digestUpdater) {
        // The key must be non-empty and the updater non-null; the default value may be null.
        this.key = Checks.checkNotEmpty(key);
        value = defaultValue;
        updater = Checks.checkNotNull(digestUpdater);
    }

    /**
     * Returns the default value of this Option.
     */
    public T getValue() {
        return value;
    }

    /**
     * Computes an update digest by delegating to the specified updater.
     */
    public void update(T value, MessageDigest messageDigest) {
        // The updater gets the caller's value, not the default, with the key encoded in
        // DigestUpdatable.CHARSET.
        updater.update(getKeyBytes(), value, messageDigest);
    }

    @Override
    public String toString() {
        return "Option{" + "key='" + key + '\'' + '}';
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only the key. Two options with the same key but different defaults
        // or updaters count as one map entry.
        if (o instanceof Option) {
            Option<?> other = (Option<?>) o;
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    private byte[] getKeyBytes() {
        if (keyBytes == null) {
            keyBytes = key.getBytes(DigestUpdatable.CHARSET);
        }
        return keyBytes;
    }
}
