/*
 * Guice binding qualifier, kept at runtime, that tells apart injected fields, parameters or
 * provider methods of the same type.
 */
package packager;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
public @interface InstallerBindingAnnotation {
}
