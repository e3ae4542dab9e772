/*
 * Contract for allowing or blocking app upgrades for a package string, with each call reporting
 * success as a boolean.
 */
package app.upgrade2;

public interface AppUpgradeHandler {

    boolean enable(String packages);

    boolean disable(String packages);
}
