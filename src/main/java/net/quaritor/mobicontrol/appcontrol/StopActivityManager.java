/*
 * Single-method contract for force-stopping an application identified by its package name.
 */
package net.quaritor.mobicontrol.appcontrol;

public interface StopActivityManager {
    void forceStopPackage(String packageName);
}
