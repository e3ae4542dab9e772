/*
 * Run-time-retained type annotation carrying an array of DeviceModel2 values, readable through
 * reflection.
 */
package app.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import app.policy.DeviceModel2;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RecipeGroup {
    DeviceModel2[] value();
}
