package app.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import app.policy.DeviceModel;

/**
 * Annotation that specifies device groups of the annotated type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindingGroup {
    /**
     * There is no default, so every use must list its device groups.
     */
    DeviceModel[] value();
}
