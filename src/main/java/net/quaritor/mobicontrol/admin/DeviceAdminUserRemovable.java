package net.quaritor.mobicontrol.admin;

/**
 * Whether the user may remove the agent's device admin.
 */
public interface DeviceAdminUserRemovable {

    boolean isAdminUserRemovable();

    void setAdminRemovable(boolean isAdminRemovable) throws DeviceAdminException;
}
