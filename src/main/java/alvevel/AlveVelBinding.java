/*
 * Guice qualifier for the PayloadManager parameter; runtime retention lets Guice see it, and it
 * applies only to parameters.
 */
package alvevel;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface AlveVelBinding {
}
