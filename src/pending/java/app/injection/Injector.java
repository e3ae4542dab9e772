package app.injection;

import inject.InstanceProvider;

import java.util.Set;

/**
 * Main point for getting instances.
 */
public interface Injector {
    /** @return instance of T or null */
    default <T> T getInstanceOf(Class<T> type) {
        // Shortcut for a key made from the class alone.
        return getInstance(Key.of(type));
    }

    /** @return instance of T or null */
    default <T> T getInstance(Key<T> key) {
        // A null provider means there is no binding. In that case null is returned instead of an
        // exception being thrown.
        InstanceProvider<T> provider = getProvider(key);
        if (provider == null) {
            return null;
        }
        return provider.get();
    }

    /** @return instances of T */
    default <T> Set<T> getAllOf(Class<T> elType) {
        return getAll(Key.of(elType));
    }

    /** @return instances of T */
    default <T> Set<T> getAll(Key<T> key) {
        // Unlike getInstance, there is no null check here. This relies on getAllProvider always
        // returning a provider.
        return getAllProvider(key).get();
    }

    /** @return a binding of T */
    default <T> InstanceProvider<T> getProvider(Class<T> type) {
        return getProvider(Key.of(type));
    }

    /**
     * @return provider for the set of instances of type {@code T} bound under the key.
     */
    <T> InstanceProvider<Set<T>> getAllProvider(Key<T> key);

    /**
     * @return a binding for type {@code T} under key {@code key} or {@code null} if it's absent
     */
    <T> InstanceProvider<T> getProvider(Key<T> key);
}
