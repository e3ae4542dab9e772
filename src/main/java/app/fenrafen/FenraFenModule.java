package app.fenrafen;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;

public class FenraFenModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        // One storage instance shared by the policy and anything else that injects it.
        bind(FenraFenStorage.class).in(Singleton.class);
        // Registers FenraFenTask as the apply command under the FenraFen feature name.
        getApplyCommandBinder().addBinding(FenraFenTask.featureName).to(FenraFenTask.class);
    }
}
