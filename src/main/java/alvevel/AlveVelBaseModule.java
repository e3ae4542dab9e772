/*
 * Guice bindings for the out-of-contact feature: configure first binds the @AlveVelBinding
 * PayloadManager, then the AlveVelManager through the subclass hook, then registers
 * StartConnectionDetectCommand as a singleton apply command under its command name.
 */
package alvevel;

import app.feature.PayloadManager;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;

public abstract class AlveVelBaseModule extends BaseBindingsModule {

    protected abstract void bindPolicyManager();

    protected void bindPolicyProcessor() {
        bind(PayloadManager.class).annotatedWith(AlveVelBinding.class).to(AlveVelMonitor.class);
    }

    @Override
    protected void configure() {
        bindPolicyProcessor();
        bindPolicyManager();

        getApplyCommandBinder().addBinding(StartConnectionDetectCommand.COMMAND_NAME).to(StartConnectionDetectCommand.class).in(Singleton.class);
    }
}
