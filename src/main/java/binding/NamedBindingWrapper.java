package binding;

import com.google.inject.binder.LinkedBindingBuilder;

import java.lang.annotation.Annotation;

/**
 * A binding that may still be given a binding annotation before its target is set.
 */
public interface NamedBindingWrapper<T> {

    NamedBindingWrapper<T> annotatedWith(Annotation annotation);

    LinkedBindingBuilder<T> toBinding();
}
