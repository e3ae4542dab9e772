/*
 * Wraps one non-null value as a Glide resource that has nothing to release.
 */
package cache.value;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public class ValueHolder<T> implements Resource<T> {
    protected final T value;

    public ValueHolder(final T value) {
        // Null is rejected here, so get and getResourceClass always have a value to work with.
        this.value = Preconditions.checkNotNull(value);
    }

    @Override
    public void recycle() {
        // not needed
    }

    @Override
    public Class<T> getResourceClass() {
        return (Class<T>) value.getClass();
    }

    @Override
    public final T get() {
        return value;
    }

    @Override
    public final int getSize() {
        // Reports a fixed size of 1 whatever the value is.
        return 1;
    }
}
