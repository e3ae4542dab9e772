package net.quaritor.mobicontrol.appcontrol;

/**
 * Stops (kills) running applications.
 */
public interface ApplicationStopManager {

    /**
     * @return true when the application was stopped
     */
    boolean stopApplication(String packageName);
}
