/*
 * Single-method contract reporting whether a feature is currently enabled.
 */
package app.util2;

public interface FeatureFlag {
    boolean isEnabled();
}
