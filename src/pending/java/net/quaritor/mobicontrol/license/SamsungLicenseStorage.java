/*
 * Per-license-type persistent state that the processor reads and writes: key, LicenseState, time
 * of the last revocation probe, activation flags and network and silent-retry flags.
 */
package net.quaritor.mobicontrol.license;

import java.util.Date;

/**
 * Common interface to work with license state and license.
 */
public interface SamsungLicenseStorage  {

    void clean();

    ElmLicenseType getElmLicenseType();

    String getKey();

    LicenseState getLicenseState();

    Date getRevokeTime();

    boolean isInitialActivation();

    boolean isInitialActivationCompleted();

    boolean isNetworkFailureFlagSet();

    boolean isOfflineActivated();

    boolean isPendingSilentActivation();

    void setLicenseState(LicenseState status);

    void setNetworkFailureFlag(boolean flag);

    void setPendingSilentActivation(boolean pending);

    /**
     * Milliseconds; the processor stores the current time here when a revocation probe becomes
     * due.
     */
    void setRevokeTime(final long revokeTime);

    void storeKey(String key);
}
