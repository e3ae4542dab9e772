/*
 * Set-auth command for a managed profile that keeps the base apply and wipe steps and only widens
 * the availability check. Execute applies the payload when either the device-wide storage or the
 * profile's own password policy storage reports a policy, and wipes only when both report none.
 */
package net.quaritor.mobicontrol.auth.command;

import android.content.Context;

import app.feature.PayloadManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.auth.Auth;
import net.quaritor.mobicontrol.auth.BasePasswordPolicyStorage;
import net.quaritor.mobicontrol.auth.ProfilePasswordPolicyStorage;

import eventlog.EventLogger;

public class Afw70ManagedProfileSetAuthCommand extends BaseSetAuthCommand {
    private final ProfilePasswordPolicyStorage profilePasswordPolicyStorage;

    @Inject
    public Afw70ManagedProfileSetAuthCommand(@Auth PayloadManager payloadManager,
                                             EventLogger journal,
                                             Context context,
                                             AdminModeManager adminModeManager,
                                             BasePasswordPolicyStorage basePasswordPolicyStorage,
                                             ProfilePasswordPolicyStorage profilePasswordPolicyStorage) {
        super(payloadManager, journal, context, adminModeManager, basePasswordPolicyStorage);
        this.profilePasswordPolicyStorage = profilePasswordPolicyStorage;
    }

    @Override
    protected boolean isPolicyAvailable() {
        // The profile storage is queried only when the base storage reports nothing.
        return getPasswordPolicyStorage().isPolicyAvailable() ||
                profilePasswordPolicyStorage.isProfilePolicyAvailable();
    }
}
