package net.quaritor.mobicontrol.admin;

/**
 * Installs an OS update file.
 */
public interface SystemUpdateManager {

    /**
     * @return 0 when installing updates is not supported; otherwise the platform's update error
     * code (1 unknown, 2 incorrect OS version, 3 invalid file, 4 file not found, 5 battery low)
     */
    int installSystemUpdate(String path);
}
