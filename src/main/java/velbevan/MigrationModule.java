/*
 * Guice module that wires the migration components. It binds the connection settings handler and
 * crash recovery as singletons, and binds primary and fallback implementations of the enrollment
 * and migration result sources. It also binds the backup store and the map of exception handlers.
 * The handler map is bound under ExceptionHandlerBinding and is what ExceptionHandlerRegistry
 * receives.
 */
package velbevan;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import app.auth2.DeviceIdChangedException;
import app.auth2.EnrollmentException;
import app.auth2.OAuthConfig;
import app.attestation2.DeviceIdChangeHandler;

import enrollment.migration.VelbeVanFullUrlAvailabilityChecker;
import enrollment.migration.VelbeVanFullUrlHandler;
import enrollment.migration.VelbeVanFullUrlPinAvailabilityChecker;
import enrollment.migration.VelbeVanFullUrlPinHandler;

import update.pipeline.UpdateProcessor;

@ManagedModes
@ModuleId("restful-migration")
public class MigrationModule extends AbstractModule {

    /**
     * Keys are exact exception classes, and only these two are registered, so
     * ExceptionHandlerRegistry rejects any other type and its shouldRetry returns false for it.
     */
    private void bindExceptionHandlers() {
        final MapBinder<Class<? extends EnrollmentException>, UpdateProcessor> binder =
                MapBinder.newMapBinder(binder(),
                        new TypeLiteral<Class<? extends EnrollmentException>>() {},
                        TypeLiteral.get(UpdateProcessor.class),
                        ExceptionHandlerBinding.class);
        binder.addBinding(OAuthConfig.class).to(VelbeVanInternalFlowAuthenticationHandler.class);
        binder.addBinding(DeviceIdChangedException.class).to(DeviceIdChangeHandler.class);
    }

    @Override
    protected void configure() {
        // One DefaultVelbeVanProcessor instance serves every injection of
        // ConnectionSettingsHandler, including the one MigrationCrashRecovery uses.
        bind(ConnectionSettingsHandler.class)
                .to(DefaultVelbeVanProcessor.class).in(Singleton.class);

        bind(MigrationCrashRecovery.class).in(Singleton.class);

        // Each interface gets two implementations told apart by qualifier: the Pin variants as
        // PrimaryBinding and the others as FallbackBinding. An unqualified injection of either
        // interface has no binding.
        bind(EnrollmentResultSource.class).annotatedWith(PrimaryBinding.class).to(VelbeVanFullUrlPinAvailabilityChecker.class);
        bind(EnrollmentResultSource.class).annotatedWith(FallbackBinding.class).to(VelbeVanFullUrlAvailabilityChecker.class);

        bind(MigrationResultSource.class).annotatedWith(PrimaryBinding.class).to(VelbeVanFullUrlPinHandler.class);
        bind(MigrationResultSource.class).annotatedWith(FallbackBinding.class).to(VelbeVanFullUrlHandler.class);

        bindExceptionHandlers();

        // A single backup store instance is shared by crash recovery and every other class that
        // injects it.
        bind(BrameMexStore.class).in(Singleton.class);
    }
}
