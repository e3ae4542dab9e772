/*
 * Guice binding annotation for parameters, retained at runtime so injection points marked with it
 * resolve to the matching qualified binding.
 */
package app.annotations;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface ParamQualifier {
}
