package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Exposes a public no-argument method as a read-only JavaScript property. The property is named by
 * value, or, when value is empty, by the method name without its "get" prefix, first letter in
 * lower case ("getApiLevel" gives "apiLevel"). With toggleOn set, the property exists only while
 * that toggle is enabled.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavaScriptGetter {
    String value() default "";

    String toggleOn() default "";
}
