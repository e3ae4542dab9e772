package app.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies a suitable range of versions.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface VersionRange {
    /**
     * Specifies a minimum version. By default it's 0.
     * @return the minimum version.
     */
    int min() default 0;

    /**
     * Specifies a maximum version. By default it's 0.
     * @return the maximum version.
     */
    int max() default 0;
}
