/*
 * Guice binding annotation for parameters and fields. A member marked with it receives the binding
 * registered under this qualifier instead of the unqualified one.
 */
package lockdown;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface LockdownBinding {
}
