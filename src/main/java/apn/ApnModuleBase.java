/*
 * Shared Guice bindings for the APN modules: payload applying, the "apn" apply command, the
 * selected-APN snapshot item, validation and parsing. Subclasses add the ApnManager binding.
 */
package apn;

import com.google.inject.Singleton;

import app.feature.PayloadManager;
import app.modules.BaseBindingsModule;

public abstract class ApnModuleBase extends BaseBindingsModule {

    protected void configureValidator() {
        bind(ApnValidator.class).in(Singleton.class);
    }

    protected void configureParser() {
        bind(ApnSettingsValidator.class).to(DefaultApnSettingsValidator.class);
    }

    @Override
    protected void configure() {
        bind(PayloadManager.class).annotatedWith(ApnBindingAnnotation.class).to(ApnSettingsApplier.class).in(Singleton.class);
        getApplyCommandBinder().addBinding("apn").to(ApnApplyCommand.class).in(Singleton.class);
        getSnapshotItemBinder().addBinding().to(SelectedApnSnapshotItem.class).in(Singleton.class);

        // These are overridable hooks, so a subclass can swap the validator or settings-validator
        // binding and keep the rest.
        configureValidator();
        configureParser();
    }
}
