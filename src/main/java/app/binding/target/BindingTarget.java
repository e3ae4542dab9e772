package app.binding.target;

import com.google.inject.Binder;
import com.google.inject.Key;
import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.multibindings.Multibinder;

/**
 * One element binding of the set that a {@link app.binding.dsl.BindingDsl} key names. The element
 * is added once, when the target is built; {@link #bindingBuilder()} gives its builder each time,
 * so a module links it and then scopes it through two calls.
 */
public final class BindingTarget<T> {
    private final LinkedBindingBuilder<T> builder;

    public BindingTarget(final Binder binder, final Key<T> key) {
        final Multibinder<T> set = key.getAnnotationType() == null
                ? Multibinder.newSetBinder(binder, key.getTypeLiteral())
                : Multibinder.newSetBinder(binder, key.getTypeLiteral(), key.getAnnotationType());
        this.builder = set.addBinding();
    }

    public LinkedBindingBuilder<T> bindingBuilder() {
        return builder;
    }
}
