package binding;

import com.google.inject.binder.AnnotatedBindingBuilder;
import com.google.inject.binder.LinkedBindingBuilder;

import java.lang.annotation.Annotation;

/**
 * Wraps the builder that a module's bind(...) returns, so that Java modules can go on with the
 * binding Kotlin-style: annotate it, then link or scope the builder it hands out.
 */
public class BindingWrapper<T> implements NamedBindingWrapper<T> {

    private final AnnotatedBindingBuilder<T> annotatable;
    private final LinkedBindingBuilder<T> delegate;

    public BindingWrapper(AnnotatedBindingBuilder<T> delegate) {
        this.annotatable = delegate;
        this.delegate = delegate;
    }

    private BindingWrapper(LinkedBindingBuilder<T> annotated) {
        this.annotatable = null;
        this.delegate = annotated;
    }

    @Override
    public BindingWrapper<T> annotatedWith(Annotation annotation) {
        if (annotatable == null) {
            throw new IllegalStateException("The binding already has an annotation");
        }
        return new BindingWrapper<>(annotatable.annotatedWith(annotation));
    }

    public LinkedBindingBuilder<T> getDelegate() {
        return delegate;
    }

    @Override
    public LinkedBindingBuilder<T> toBinding() {
        return delegate;
    }
}
