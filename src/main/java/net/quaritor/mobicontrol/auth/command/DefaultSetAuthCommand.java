/*
 * Plainest set-auth variant, which keeps the base apply and wipe steps unchanged. Execute applies
 * the auth payload exactly when the injected base password policy storage reports a policy, and
 * wipes it otherwise.
 */
package net.quaritor.mobicontrol.auth.command;

import android.content.Context;

import app.feature.PayloadManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.auth.Auth;
import net.quaritor.mobicontrol.auth.BasePasswordPolicyStorage;

import eventlog.EventLogger;

public class DefaultSetAuthCommand extends BaseSetAuthCommand {
    @Inject
    public DefaultSetAuthCommand(@Auth PayloadManager payloadManager,
                                 EventLogger journal,
                                 Context context,
                                 AdminModeManager adminModeManager,
                                 BasePasswordPolicyStorage basePasswordPolicyStorage) {
        super(payloadManager, journal, context, adminModeManager, basePasswordPolicyStorage);
    }

    @Override
    protected boolean isPolicyAvailable() {
        // No other source is consulted, unlike the managed-profile and swipe variants.
        return getPasswordPolicyStorage().isPolicyAvailable();
    }
}
