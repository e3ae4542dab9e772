package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a host object that holds a nested namespace: the namespace host object is taken
 * from the host object map under the JAVASCRIPT_CLASS_NAME of the field's type and exposed under
 * that name. With toggleOn set, the namespace exists only while that toggle is enabled.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JavaScriptNamespace {
    String toggleOn() default "";
}
