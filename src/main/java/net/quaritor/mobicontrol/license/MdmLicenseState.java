package net.quaritor.mobicontrol.license;

/**
 * Whether the device maker's MDM licence (Knox, Lenovo CSDK, ...) is activated for the agent:
 * vendor features such as the vendor kiosk are applied only then.
 */
public interface MdmLicenseState {
    boolean isLicenseActivated();
}
