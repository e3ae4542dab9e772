/*
 * Guice binding annotation, kept at runtime and allowed only on parameters, that tells apart
 * bindings of the same type.
 */
package qualifiers;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
@BindingAnnotation
public @interface ParameterQualifier {
}
