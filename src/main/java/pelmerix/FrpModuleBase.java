/*
 * Shared bindings for every FRP module: a single FrpStorage instance and the apply command mapped
 * under FRP_KEY. Subclasses call this before adding their own bindings.
 */
package pelmerix;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;

public class FrpModuleBase extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(FrpStorage.class).in(Singleton.class);
        getApplyCommandBinder().addBinding(FrpApplyCommand.FRP_KEY)
                .to(FrpApplyCommand.class).in(Singleton.class);
    }
}
