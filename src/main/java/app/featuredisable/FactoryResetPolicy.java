/*
 * Abstracts turning factory reset on or off and asking whether it is currently enabled.
 */
package app.featuredisable;

public interface FactoryResetPolicy {
    boolean setFactoryResetEnabled(boolean enabled);

    boolean isFactoryResetEnabled();

}
