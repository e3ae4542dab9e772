/*
 * Call-policy module for Android 9 and later in managed modes, choosing the incoming call
 * processor and the call manager used there.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = android.os.Build.VERSION_CODES.P)
@ModuleId("call-policy")
public class EnterpriseCallPolicy90Module extends CallPolicyModule {

    @Override
    protected void bindIncomingCallProcessor() {
        bind(IncomingCallProcessor.class).to(Generic90IncomingCallProcessor.class);
        // Scoping the concrete class as a singleton makes every IncomingCallProcessor injection
        // share that one instance.
        bind(Generic90IncomingCallProcessor.class).in(Singleton.class);
    }

    @Override
    void configurePhoneCallManager() {
        bind(PhoneCallManager.class).to(Plus90PhoneCallManager.class);
    }

}
