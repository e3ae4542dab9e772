package net.quaritor.mobicontrol.appcontrol.application;

/**
 * The class is used to supply commons methods
 * for package deleter and installer observers.
 */
public interface PackageObserver {

    /**
     * A shared default for install observers; 90 s is 90,000 ms once converted by
     * getTimeoutMillis.
     */
    int INSTALL_TIMEOUT_IN_SECONDS = 90;

    /**
     * @return timeout in milliseconds.
     */
    long getTimeoutMillis();

    /**
     * @return true if package process has any result
     */
    boolean hasResult();

    /**
     * @return true if package process has succeeded
     */
    boolean hasSucceeded();

}
