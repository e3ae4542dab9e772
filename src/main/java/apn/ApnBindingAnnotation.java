/*
 * Guice binding annotation for method or constructor parameters, kept at runtime so the injector
 * can read it reflectively.
 */
package apn;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApnBindingAnnotation {
}
