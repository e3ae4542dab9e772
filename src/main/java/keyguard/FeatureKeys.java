/*
 * Guice binding annotation that marks a constructor parameter as the injected set of feature keys;
 * runtime retention lets the injector read it.
 */
package keyguard;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface FeatureKeys {
}
