/*
 * Single-method contract for handing a license key to platform activation.
 */
package net.quaritor.mobicontrol.license;

public interface LicenseActivationManager {
    void activateLicense(final String licenseKey);
}
