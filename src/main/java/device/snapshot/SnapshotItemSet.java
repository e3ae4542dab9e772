/*
 * Guice binding annotation that qualifies the injected Set of SnapshotItem; runtime retention lets
 * Guice read it, and it can be placed only on parameters.
 */
package device.snapshot;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface SnapshotItemSet {
}
