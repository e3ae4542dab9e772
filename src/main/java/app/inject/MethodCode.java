package app.inject;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Guice qualifier of the agent's method code, the int that the snapshot's agent info reports as
 * its "Method" (written from its caller, AgentInfoItem). No module binds it yet: the value is
 * named nowhere.
 */
@BindingAnnotation
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MethodCode {
}
