/*
 * Guice binding annotation, kept at runtime and limited to parameters, that selects the
 * TetheringManager injected into WifiTetheringBroadcastReceiver.
 */
package app.tethering;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface WifiTetheringQualifier {
}
