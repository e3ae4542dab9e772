/*
 * Guice qualifier, kept at runtime, that selects the lock-screen Feature binding for injection.
 */
package device.control;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface LockscreenBinding {
}
