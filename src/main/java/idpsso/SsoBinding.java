/*
 * Marks an injected parameter so Guice supplies the PayloadManager bound under this annotation,
 * which SsoModule maps to SsoFeature.
 */
package idpsso;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface SsoBinding {
}
