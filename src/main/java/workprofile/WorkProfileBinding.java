package workprofile;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention is required so Guice can read this qualifier at injection points.
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface WorkProfileBinding {
}
