/*
 * Guice binding annotation, kept at runtime and allowed only on parameters, that selects a
 * distinct binding for an injected value, as for the PayloadManager given to
 * ScheduleScriptsSettings.
 */
package zalrevan;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface FeatureBinding {
}
