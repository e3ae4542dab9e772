package app.binding.dsl;

import com.google.inject.Binder;
import com.google.inject.Key;

import app.binding.target.BindingTarget;

/**
 * The binding DSL's entry: {@code bind(binder, key)} (also named {@code forKey}) starts a binding
 * of the key, and {@code build()} gives the {@link BindingTarget} whose builder the module links
 * and scopes. The key names a multibound set (its type and binding annotation, e.g. the feature
 * set's {@code PolicyStep} with {@code @FeatureSetBinding}); the binding made is an element of
 * that set.
 */
public final class BindingDsl {
    public static final Companion FACTORY = new Companion();
    public static final Companion Companion = FACTORY;

    private BindingDsl() {
    }

    public static final class Companion {
        private Companion() {
        }

        public <T> Builder<T> bind(final Binder binder, final Key<T> key) {
            return new Builder<>(binder, key);
        }

        public <T> Builder<T> forKey(final Binder binder, final Key<T> key) {
            return bind(binder, key);
        }
    }

    public static final class Builder<T> {
        private final Binder binder;
        private final Key<T> key;

        Builder(final Binder binder, final Key<T> key) {
            this.binder = binder;
            this.key = key;
        }

        public BindingTarget<T> build() {
            return new BindingTarget<>(binder, key);
        }
    }
}
