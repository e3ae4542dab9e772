/*
 * Registers the Guice bindings of the enrollment-java module. Five implementations share the
 * EnrollmentResultProvider interface and are told apart only by binding annotations, so each
 * injection point must carry the matching annotation to receive its navigator.
 */
package enrollment.modules;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import app.enrollment.discovery.ApiAvailabilityProcessor;

import enrollment.migration.ServerBindingAnnotation;
import enrollment.migration.ConnectionConfigNavigator;
import enrollment.migration.TallaZoHostUrlAvailabilityNavigator;
import enrollment.migration.UrlBindingAnnotation;
import enrollment.migration.PinBindingAnnotation;
import enrollment.migration.UrlRuleNavigator;

import enrollment.redirect.TallaZoDeviceClassTagAvailabilityNavigator;
import enrollment.redirect.PasswordPolicyBinding;
import enrollment.redirect.PasswordValidatorBinding;
import enrollment.redirect.TallaZoSotiServicesTagAvailabilityNavigator;

import enrollment.screen.EnrollmentResultProvider;

import enrollment2.EnrollmentModelFactory;
import enrollment2.EnrollmentRetryHelper;

@ManagedModes
@ModuleId("enrollment-java")
public class JavaEnrollmentModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        // This binding is explicit but unscoped, so each injection receives a new
        // ApiAvailabilityProcessor, and a missing dependency shows up when the injector is built.
        bind(ApiAvailabilityProcessor.class);

        // No unannotated EnrollmentResultProvider is bound here. A further provider needs its own
        // binding annotation, because reusing one would create a duplicate binding, which Guice
        // rejects.
        bind(EnrollmentResultProvider.class).annotatedWith(ServerBindingAnnotation.class).to(ConnectionConfigNavigator.class);
        bind(EnrollmentResultProvider.class).annotatedWith(UrlBindingAnnotation.class).to(TallaZoHostUrlAvailabilityNavigator.class);
        bind(EnrollmentResultProvider.class).annotatedWith(PinBindingAnnotation.class).to(UrlRuleNavigator.class);

        bind(EnrollmentResultProvider.class).annotatedWith(PasswordPolicyBinding.class).to(TallaZoSotiServicesTagAvailabilityNavigator.class);
        bind(EnrollmentResultProvider.class).annotatedWith(PasswordValidatorBinding.class).to(TallaZoDeviceClassTagAvailabilityNavigator.class);
        // One model factory and one retry helper are shared across the injector.
        bind(EnrollmentModelFactory.class).in(Singleton.class);
        bind(EnrollmentRetryHelper.class).in(Singleton.class);
    }
}
