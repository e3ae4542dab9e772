package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a host object that holds a class prototype host object: the prototype is taken
 * from the host object map under the JAVASCRIPT_CLASS_NAME of the field's type, and its constructor
 * is defined on the host object under that name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JavaScriptClass {
    String toggleOn() default "";
}
