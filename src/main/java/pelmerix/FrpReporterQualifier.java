/*
 * Guice binding annotation that marks the PayloadManager injected into FrpApplyCommand. Runtime
 * retention lets Guice read it, and it may only be placed on parameters.
 */
package pelmerix;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface FrpReporterQualifier {
}
