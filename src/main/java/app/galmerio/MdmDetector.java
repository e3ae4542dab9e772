/*
 * Contract shared by the vendor detectors. Each query takes whether the app is system-signed and
 * reports detection, enablement, the detected, supported and eligible model sets, the vendor and a
 * policy key.
 */
package app.galmerio;

import app.policy.DeviceModel2;
import app.policy.Vendor2;
import strings.StringKey;

import java.util.Set;

public interface MdmDetector {
    boolean isDetected(boolean systemSigned);

    boolean isEnabled(boolean systemSigned);

    Set<DeviceModel2> getDetectedMdms(boolean systemSigned);

    Set<DeviceModel2> getSupportedMdms(boolean systemSigned);

    Set<DeviceModel2> getEligibleMdms(boolean systemSigned);

    Vendor2 getVendor();

    StringKey getPolicy();
}
