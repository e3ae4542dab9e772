package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the constructor of a class host object that backs the JavaScript constructor of its class.
 * A hidden constructor keeps the class visible to scripts (instanceof, the prototype) while "new"
 * fails: instances come from the host only.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.CONSTRUCTOR)
public @interface JavaScriptConstructor {
    int minimumArguments() default 0;

    boolean hidden() default false;

    String toggleOn() default "";
}
