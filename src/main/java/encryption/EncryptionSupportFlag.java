/*
 * Guice binding annotation that marks the injected Boolean saying whether internal storage
 * encryption is supported; runtime retention lets Guice see it during injection.
 */
package encryption;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface EncryptionSupportFlag {
}
