/*
 * A runtime-retained Guice binding annotation for parameters, used to tell apart two bindings of
 * the same type.
 */
package app.modules;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface BindingQualifier {

}
