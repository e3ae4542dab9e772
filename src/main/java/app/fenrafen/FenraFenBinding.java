package app.fenrafen;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Qualifies the PayloadManager binding that FenraFenTask injects.
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface FenraFenBinding {
}
