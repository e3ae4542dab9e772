/*
 * Guice binding annotation for parameters, retained at run time so the injector can tell apart
 * bindings of the same type.
 */
package app.vpn;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface ProfileBinding {
}
