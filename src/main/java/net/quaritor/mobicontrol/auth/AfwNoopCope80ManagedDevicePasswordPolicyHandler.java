/*
 * A COPE managed device handler that ignores the policy passed from the profile owner and only
 * writes a debug log line.
 */
package net.quaritor.mobicontrol.auth;

import net.quaritor.mobicontrol.afw.cope.PasswordPolicyParcelable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AfwNoopCope80ManagedDevicePasswordPolicyHandler implements CopeManagedDevicePasswordPolicyHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(AfwNoopCope80ManagedDevicePasswordPolicyHandler.class);

    @Override
    public void applyPasswordPolicyFromProfileOwner(final PasswordPolicyParcelable policy) {
        LOGGER.debug("Cope DO agent password policy handler is not ready yet");
    }
}
