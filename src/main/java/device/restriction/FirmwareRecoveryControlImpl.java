/*
 * Implements FirmwareRecoveryControl by passing the allow flag straight to the Knox restriction
 * policy's allowFirmwareRecovery and returning its result. There is no logging or exception
 * handling.
 */
package device.restriction;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

public class FirmwareRecoveryControlImpl implements FirmwareRecoveryControl {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public FirmwareRecoveryControlImpl(final RestrictionPolicy restrictionPolicy) {
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean applyFirmwareRecovery(boolean allow) {
        return restrictionPolicy.allowFirmwareRecovery(allow);
    }

}
