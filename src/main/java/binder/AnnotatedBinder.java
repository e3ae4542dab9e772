package binder;

import com.google.inject.binder.LinkedBindingBuilder;

import java.lang.annotation.Annotation;

/**
 * A binding under way that a module names by an annotation before linking it.
 */
public interface AnnotatedBinder<T> {

    LinkedBindingBuilder<T> annotatedWith(Annotation annotation);
}
