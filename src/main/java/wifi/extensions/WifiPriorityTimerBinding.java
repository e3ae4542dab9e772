/*
 * Guice qualifier, kept at runtime, that marks the Feature binding the module points at
 * WifiExtensionsLifecycle.
 */
package wifi.extensions;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface WifiPriorityTimerBinding
{
}
