/*
 * Guice binding annotation that selects the Feature handed to the time sync apply command,
 * retained at runtime and allowed only on parameters.
 */
package app.timesync;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface SettingFeature {
}
