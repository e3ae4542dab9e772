/*
 * Runtime binding annotation for parameters; MasterCertificateInstaller2 uses it to receive its
 * injected alias string.
 */
package certificate;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface CertificateAlias {
}
