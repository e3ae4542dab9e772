/*
 * Lenovo license support that forwards to the platform CSDKManager. It hands keys straight to
 * activateLicense and reports activation from whether CSDK has the license key enabled for this
 * agent's own package.
 */
package net.quaritor.mobicontrol.license;

import android.app.csdk.CSDKManager;

import com.google.inject.Inject;

import app.agent.QualifierAnnotation;

/**
 * Implementation of {@link LicenseActivationManager} for Lenovo devices.
 */
public final class LenovoCsdkLicenseManager implements LicenseActivationManager, MdmLicenseState {

    /**
     * Platform CSDK entry point that does all of the license work; this class only forwards to it.
     */
    private final CSDKManager csdkManager;
    private final String agentPackageName;

    @Inject
    public LenovoCsdkLicenseManager(final CSDKManager csdkManager,
                                    @QualifierAnnotation final String agentPackageName) {
        this.csdkManager = csdkManager;
        this.agentPackageName = agentPackageName;
    }

    @Override
    public void activateLicense(final String license) {
        csdkManager.activateLicense(license);
    }

    /**
     * Not implemented
     *
     * @return false
     */
    public boolean isLicenseActivated(final String licenseType) {
        return false;
    }

    @Override
    public boolean isLicenseActivated() {
        // Activation is reported for the injected agent package name only, not for the device as a
        // whole.
        return csdkManager.isLicenseKeyEnabled(agentPackageName);
    }
}
