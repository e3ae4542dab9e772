/*
 * Guice module wiring the call policy feature: singleton storage and notifier, the
 * PhoneCallManager implementation, the incoming call processor, and the "callpolicy" apply command
 * served by CallPolicyProcessor.
 */
package net.quaritor.mobicontrol.phone;

import android.os.Build;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

import app.script.CommandProvider;

import com.google.inject.Singleton;

/**
 * Guice configuration module for the call policy processor.
 */
@ManagedModes
@VersionRange(max = Build.VERSION_CODES.O_MR1)
@ModuleId("call-policy")
public class CallPolicyModule extends BaseBindingsModule {

    /**
     * Binding the concrete class as a singleton as well makes the interface and direct requests
     * share one instance; subclasses can override this method.
     */
    protected void bindIncomingCallProcessor() {
        bind(IncomingCallProcessor.class).to(GenericIncomingCallProcessor.class);
        bind(GenericIncomingCallProcessor.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        bind(CallPolicyStorage.class).in(Singleton.class);

        configurePhoneCallManager();

        bind(CallPolicyNotifier.class).in(Singleton.class);

        getApplyCommandBinder()
                .addBinding("callpolicy")
                .toProvider(CommandProvider.of(CallPolicyProcessor.class))
                .in(Singleton.class);

        bindIncomingCallProcessor();
    }

    /**
     * Package-private hook that selects the PhoneCallManager implementation; subclasses in this
     * package can override it.
     */
    void configurePhoneCallManager() {
        bind(PhoneCallManager.class).to(Hidden27PhoneCallManager.class);
    }
}
