/*
 * Runtime binding annotation for parameters, marking the injected Map from integer ids to
 * AlertSource.
 */
package app.alerts;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
@BindingAnnotation
public @interface AlertItemMap {
}
