package enrollment.modules;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import app.enrollment.discovery.ApiAvailabilityProcessor;

import enrollment.migration.ConnectionConfigBinding;
import enrollment.migration.ConnectionConfigNavigator;
import enrollment.migration.HostUrlAvailabilityNavigator;
import enrollment.migration.HostUrlBinding;
import enrollment.migration.UrlRuleBinding;
import enrollment.migration.UrlRuleNavigator;

import enrollment.redirect.DeviceClassTagNavigator;
import enrollment.redirect.PasswordPolicyBinding;
import enrollment.redirect.PasswordValidatorBinding;
import enrollment.redirect.ServicesTagNavigator;

import enrollment.screen.EnrollmentResultProvider;

import enrollment2.EnrollmentModelFactory;
import enrollment2.EnrollmentRetryHelper;

@ManagedModes
@ModuleId("enrollment-java")
public class JavaEnrollmentModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(ApiAvailabilityProcessor.class);

        // Each navigator is one EnrollmentResultProvider told apart by its binding annotation. An
        // injection point must carry the matching annotation, or resolution fails.
        bind(EnrollmentResultProvider.class).annotatedWith(ConnectionConfigBinding.class).to(ConnectionConfigNavigator.class);
        bind(EnrollmentResultProvider.class).annotatedWith(HostUrlBinding.class).to(HostUrlAvailabilityNavigator.class);
        bind(EnrollmentResultProvider.class).annotatedWith(UrlRuleBinding.class).to(UrlRuleNavigator.class);

        // Which navigator each annotation gets is fixed only here. Injection sites get the class
        // chosen by their annotation, whatever the annotation's name suggests.
        bind(EnrollmentResultProvider.class).annotatedWith(PasswordPolicyBinding.class).to(ServicesTagNavigator.class);
        bind(EnrollmentResultProvider.class).annotatedWith(PasswordValidatorBinding.class).to(DeviceClassTagNavigator.class);
        // The model factory and retry helper are each shared as one instance.
        bind(EnrollmentModelFactory.class).in(Singleton.class);
        bind(EnrollmentRetryHelper.class).in(Singleton.class);
    }
}
