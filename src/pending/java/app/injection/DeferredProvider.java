/*
 * get() forwards to the current delegate, which returns null until provide() installs a real
 * provider. provide() can succeed only once, and the volatile field lets other threads see the
 * swap. The stored callback is taken and cleared under the lock, then invoked outside it.
 */
package app.injection;

import inject.InstanceProvider;
import inject.ProviderCallback;

/**
 * Provider that delegates to a provider supplied once via {@link #provide},
 * returning {@code null} from {@link InstanceProvider#get() get()} until then.
 */
class DeferredProvider<T> implements InstanceProvider<T> {
    private static final InstanceProvider<Object> UNSET_PROVIDER = new InstanceProvider<Object>() {
        @Override
        public Object get() {
            return null;
        }
    };

    private static final ProviderCallback<Object> EMPTY_CONSUMER = new ProviderCallback<Object>() {
        @Override
        public void onProvided(InstanceProvider<Object> provider) {

        }
    };

    private ProviderCallback<T> onProvide;
    private volatile InstanceProvider<T> provider;

    private DeferredProvider(ProviderCallback<T> consumer, InstanceProvider<T> provider) {
        this.onProvide = consumer;
        this.provider = provider;
    }

    @SuppressWarnings("unchecked")
    static <T> DeferredProvider<T> create() {
        // create() wires in the no-op callback, so nothing is notified when provide() runs.
        return new DeferredProvider<>((ProviderCallback<T>) EMPTY_CONSUMER, (InstanceProvider<T>) UNSET_PROVIDER);
    }

    void provide(InstanceProvider<T> provider) {
        if (this.provider == UNSET_PROVIDER) {
            ProviderCallback<T> onSet = null;
            synchronized (this) {
                onSet = onProvide;
                onProvide = null;
                this.provider = provider;
            }
            onSet.onProvided(provider);
        } else {
            // A second call lands here, since the provider no longer equals the unset one.
            throw new IllegalStateException("provide() can be called only once.");
        }
    }

    @Override
    public T get() {
        return provider.get();
    }
}
