/*
 * A Guice binding annotation for constructor or method parameters, kept at runtime, whose boolean
 * value distinguishes injected bindings.
 */
package app.policy;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface FlagBinding {
    boolean value() default false;
}
