/*
 * Tags a type with the Vendor2 values it applies to; retained at run time for reflection.
 */
package app.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import app.policy.Vendor2;

/**
 * Specifies the vendors of the annotated type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DetectorGroup {
    Vendor2 [] value();
}
