package app.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import app.policy.DeviceModel2;

/**
 * This annotation is similar to {@link RecipeGroup}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RecipeSet {
    /**
     * Returns a list of a suitable device groups.
     */
    DeviceModel2[] value();
}
