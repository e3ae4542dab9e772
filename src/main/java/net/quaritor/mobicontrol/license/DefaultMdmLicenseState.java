package net.quaritor.mobicontrol.license;

/**
 * The MDM licence state of a device whose maker's licence no module manages: no licence is
 * activated, so features that need one are refused.
 */
public class DefaultMdmLicenseState implements MdmLicenseState {
    @Override
    public boolean isLicenseActivated() {
        return false;
    }
}
