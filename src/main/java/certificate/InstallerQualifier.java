/*
 * Guice binding annotation kept at runtime so Guice can read it; it may mark constructor or method
 * parameters only.
 */
package certificate;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
@BindingAnnotation
public @interface InstallerQualifier {

}
