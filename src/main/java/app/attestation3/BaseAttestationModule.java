/*
 * Guice module that binds AttestationSettings to AttestationManager and then calls two hooks in
 * order. By default, configureBindings binds EnrollmentController to StubAttestationHandler and
 * configureExtras binds nothing.
 */
package app.attestation3;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.attestation5.AttestationManager;
import app.attestation5.AttestationSettings;
import app.enrollment.EnrollmentController;
import app.modules.ModuleId;

@ModuleId("attestation")
public class BaseAttestationModule extends AbstractModule {

    protected void configureBindings() {
        bind(EnrollmentController.class).to(StubAttestationHandler.class).in(Singleton.class);
    }

    protected void configureExtras() {
    }

    /**
     * Final, so subclasses can change the bindings only through the two hooks.
     */
    @Override
    protected final void configure() {
        bind(AttestationSettings.class).to(AttestationManager.class).in(Singleton.class);
        configureBindings();
        configureExtras();
    }
}
