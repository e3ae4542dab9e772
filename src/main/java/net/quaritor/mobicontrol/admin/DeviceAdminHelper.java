package net.quaritor.mobicontrol.admin;

/**
 * What the agent does when the device admin receiver reports a change of the admin's state.
 */
public interface DeviceAdminHelper {

    void handleAdminActivation();

    void handleAdminSilentActivation();

    void handleAdminDeactivation();

    void handleAdminDisableRequested();

    void handleAdminPasswordChanged();

    void handleDeviceAdminAddActivityNotFound();
}
