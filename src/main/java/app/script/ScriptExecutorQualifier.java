package app.script;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding annotation for a {@link ScriptService}.
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface ScriptExecutorQualifier {

}
