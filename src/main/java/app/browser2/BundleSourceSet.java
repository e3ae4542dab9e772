/*
 * Runtime Guice qualifier marking the multibound set of BundleSource instances injected into
 * BrowserPolicyApplier.
 */
package app.browser2;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface BundleSourceSet {
}
