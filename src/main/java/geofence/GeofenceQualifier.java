/*
 * Guice binding annotation that selects the geofence Feature binding. It is kept at runtime and is
 * allowed only on parameters.
 */
package geofence;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
@Target({ ElementType.PARAMETER })
public @interface GeofenceQualifier {
}
