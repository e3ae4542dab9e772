package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binding qualifier of the manual blacklist processor that blocks by polling the foreground
 * activity (for components that can't be disabled, such as those on the never-block list).
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
public @interface Polling {
}
