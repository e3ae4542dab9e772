package binderimpl;

import binder.AnnotatedBinder;

import com.google.inject.binder.AnnotatedBindingBuilder;
import com.google.inject.binder.LinkedBindingBuilder;

import java.lang.annotation.Annotation;

/**
 * The annotated binding of the builder that the module's binder handed out.
 */
public class AnnotatedBinderImpl<T> implements AnnotatedBinder<T> {
    private final AnnotatedBindingBuilder<T> builder;

    public AnnotatedBinderImpl(AnnotatedBindingBuilder<T> builder) {
        this.builder = builder;
    }

    @Override
    public LinkedBindingBuilder<T> annotatedWith(Annotation annotation) {
        return builder.annotatedWith(annotation);
    }
}
