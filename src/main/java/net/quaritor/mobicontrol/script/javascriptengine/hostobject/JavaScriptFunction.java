package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Exposes a public method as a JavaScript function of the same name. A call with fewer than
 * minimumArguments arguments fails with a MobiControl error. With toggleOn set, the function exists
 * only while that toggle is enabled.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavaScriptFunction {
    int minimumArguments() default 0;

    String toggleOn() default "";
}
