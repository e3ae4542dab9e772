package net.quaritor.mobicontrol.ui.models;

/**
 * The device details that the configuration screens show. Written from its implementations
 * (BaseDeviceDetailsModel and the COPE managed profile model override exactly these) and callers.
 */
public interface DeviceConfigurationModel {

    String getAgentVersion();

    String getConfigurationDetails();

    String getConfigurationDetailsSimple();

    String getDeviceName();

    String getIpAddress();

    String getManufacturer();

    String getModel();

    String getOsVersion();

    String getWifiDetails();

    boolean isAdminActive();

    boolean isCompanionApp();

    boolean isConfigured();

    boolean isNetworkAvailable();

    boolean isUnenrollBlocked();
}
