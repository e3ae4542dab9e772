package app.bindingdsl;

import com.google.inject.binder.AnnotatedBindingBuilder;

/**
 * Holds a binding builder; the binding is finished through getDelegate.
 */
public class KotlinAnnotatedBindingBuilder<T> {
    private final AnnotatedBindingBuilder<T> delegate;

    public KotlinAnnotatedBindingBuilder(final AnnotatedBindingBuilder<T> delegate) {
        this.delegate = delegate;
    }

    public AnnotatedBindingBuilder<T> getDelegate() {
        return delegate;
    }
}
