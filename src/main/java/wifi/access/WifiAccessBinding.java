/*
 * Guice binding annotation, kept at runtime and used on parameters, that selects the Wi-Fi access
 * Feature binding.
 */
package wifi.access;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface WifiAccessBinding {
}
