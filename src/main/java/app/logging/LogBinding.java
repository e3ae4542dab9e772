/*
 * Guice qualifier kept at runtime. MdmLogReporter uses it to pick which Feature it wraps.
 */
package app.logging;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface LogBinding {
}
