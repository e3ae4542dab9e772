/*
 * Guice binding annotation for parameters that tells the core collector set apart from the
 * unqualified extra set of the same type.
 */
package app.debugreport;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface CoreReportItemsQualifier {
}
