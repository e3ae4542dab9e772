/*
 * Runtime-retained Guice binding annotation; on a field, parameter or method it selects the
 * binding keyed by this annotation.
 */
package enrollment.migration;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
public @interface UrlBindingAnnotation {
}
