/*
 * Guice binding annotation, retained at runtime for the injector, that tags a field, parameter or
 * method to select the binding keyed with this annotation.
 */
package enrollment.redirect;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@BindingAnnotation
public @interface PasswordPolicyBinding {
}
