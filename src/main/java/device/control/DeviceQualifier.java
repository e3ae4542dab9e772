/*
 * Guice binding annotation that is allowed only on parameters and kept at runtime, so the injector
 * can read it when matching bindings.
 */
package device.control;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target({ ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface DeviceQualifier {

}
