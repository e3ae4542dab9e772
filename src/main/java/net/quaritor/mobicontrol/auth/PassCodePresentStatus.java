/*
 * Contributes one boolean snapshot entry, under the key PasscodePresent, telling whether the
 * device has a passcode in place. Both private checks go through the device policy handler, and
 * both yield false while the admin is inactive, so an inactive admin always gives false. The entry
 * is true only when the active password is sufficient and the policy also demands something: a
 * minimum length above zero or a quality of at least numeric.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import app.util2.KeyValueStore;

import net.quaritor.mobicontrol.admin.DevicePolicyManagerHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import device.snapshot.SnapshotException;
import device.snapshot.SnapshotItem;

/**
 * Custom snapshot to return status of the Passcode processing on device.
 */
public class PassCodePresentStatus extends SnapshotItem {
    static final String NAME = "PasscodePresent";

    private static final Logger LOGGER = LoggerFactory.getLogger(PassCodePresentStatus.class);

    private final DevicePolicyManagerHandler devicePolicyManagerHandler;

    @Inject
    public PassCodePresentStatus(final DevicePolicyManagerHandler devicePolicyManagerHandler) {
        this.devicePolicyManagerHandler = devicePolicyManagerHandler;
    }

    @Override
    public void add(final KeyValueStore kvs) throws SnapshotException {
        final boolean isPasswordSysFileAvailable = isPasswordSysFileAvailable();
        final boolean isPasswordSomethingSpecified = isPasswordSomethingSpecified();

        // Quality and minimum length are read only while the admin is active and are logged as -1
        // otherwise. They serve diagnosis only and do not feed the stored value.
        LOGGER.debug(" **** PasscodePresent info: ****\n{isPasswordSysFileAvailable={}, isPasswordSomethingSpecified={} [quality={}, minLen={}]}",
                isPasswordSysFileAvailable, isPasswordSomethingSpecified,
                devicePolicyManagerHandler.isAdminActive() ? devicePolicyManagerHandler.getPasswordQuality() : -1,
                devicePolicyManagerHandler.isAdminActive() ? devicePolicyManagerHandler.getPasswordMinimumLength() : -1);

        final boolean isPasswordPresent = isPasswordSysFileAvailable && isPasswordSomethingSpecified;
        kvs.putBoolean(NAME, isPasswordPresent);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    private boolean isPasswordSysFileAvailable() {
        return devicePolicyManagerHandler.isAdminActive() && devicePolicyManagerHandler.isActivePasswordSufficient();
    }

    private boolean isPasswordSomethingSpecified() {
        // Example: with the admin active, minimum length 0 and numeric quality, the second test
        // passes, so this returns true.
        return devicePolicyManagerHandler.isAdminActive()
                && (devicePolicyManagerHandler.getPasswordMinimumLength() > 0 || devicePolicyManagerHandler.isPasswordQualityAtLeastNumeric());
    }
}
