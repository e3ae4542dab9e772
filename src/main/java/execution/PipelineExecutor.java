/*
 * Guice binding annotation, kept at runtime, that selects the ExecutorService on which Pipeline
 * runs its tasks.
 */
package execution;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface PipelineExecutor {
}
