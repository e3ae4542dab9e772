package app.injection;

import inject.InstanceProvider;

import java.util.Collections;

/**
 * {@link InstanceProvider} implementation which always supplies an empty set.
 */
public final class EmptyProvider implements InstanceProvider {

    @Override
    public final Object get() {
        // Every call returns the same shared immutable empty set.
        return Collections.EMPTY_SET;
    }
}
