/*
 * Keeps the inherited call-state and support checks and changes only how a call is ended.
 */
package net.quaritor.mobicontrol.phone;

import android.content.Context;
import android.telecom.TelecomManager;

import com.google.inject.Inject;

/**
 * {@link CallPolicyManager} that ends calls through {@link TelecomManager}.
 */
public class Enterprise90AndroidCallPolicyManager extends AndroidCallPolicyManager {

    private final TelecomManager telecomManager;

    @Inject
    Enterprise90AndroidCallPolicyManager(final Context context) {
        super(context);
        this.telecomManager = context.getSystemService(TelecomManager.class);
    }

    @Override
    public boolean blockCall() {
        // The TelecomManager answer is returned directly, without the RemoteException handling the
        // parent uses.
        return telecomManager.endCall();
    }
}
