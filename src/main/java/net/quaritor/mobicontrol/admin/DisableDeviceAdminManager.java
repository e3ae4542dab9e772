package net.quaritor.mobicontrol.admin;

/**
 * Interface of disable devices admin manager.
 */
public interface DisableDeviceAdminManager {

    /**
     * Disable admin based on given admin name.
     * 
     * @param packageName package name of admin.
     */
    boolean deactivateAdmin(String packageName);
}
