/*
 * Guice binding annotation that selects which ExecutorService is injected into fields or
 * parameters marked with it; runtime retention lets Guice read it.
 */
package app.script;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface IdleExecutor {
}
