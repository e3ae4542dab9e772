package net.quaritor.mobicontrol.appcontrol;

/**
 * Makes a package that is installed for another user (the other profile) available to this one.
 */
public interface CopeExistingApplicationManager {

    boolean installExistingPackage(String packageName);
}
