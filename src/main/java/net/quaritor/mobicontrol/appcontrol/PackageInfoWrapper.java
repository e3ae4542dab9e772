package net.quaritor.mobicontrol.appcontrol;

/**
 * One installed package as PackageInfoHelper lists it.
 */
public interface PackageInfoWrapper {

    String getName();

    /**
     * The permissions the package requests; null when it requests none or they were not read.
     */
    String[] getRequestedPermissions();
}
