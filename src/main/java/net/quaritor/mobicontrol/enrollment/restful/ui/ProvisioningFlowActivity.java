/*
 * Specializes TallaZoFlowActivity for provisioning by building its navigator and its screen
 * controller from a Guice injector. makeViewStatusObserver reads the activity's navigator back
 * through getNavigator() and passes it, with this activity, two handlers fetched by generic keys
 * and the scope controller, into one ProvisioningScreenController.
 */
package net.quaritor.mobicontrol.enrollment.restful.ui;

import com.google.inject.Injector;

import app.auth2.EnrollmentException;
import errorhandling.ExceptionHandler;
import app.provisioning.navigation.EnrollmentScreenController;
import app.provisioning.navigation.FlowNavigator;
import app.provisioning.navigation.ProvisioningNavigatorFactory;
import app.provisioning.navigation.ProvisioningScreenController;
import enrollment8.EnrollmentScopeController;

public final class ProvisioningFlowActivity extends TallaZoFlowActivity {

    @Override
    public FlowNavigator injectNavigator(Injector injector) {
        // The factory comes from the injector, but the navigator it creates is tied to this
        // activity instance.
        return injector.getInstance(ProvisioningNavigatorFactory.class).create(this);
    }

    @Override
    public EnrollmentScreenController makeViewStatusObserver(Injector injector) {
        Object companion = ProvisioningScreenController.Companion;
        // Generic handler types can't be requested by class, so these key subclasses carry the
        // full ExceptionHandler type arguments.
        ExceptionHandler<EnrollmentException> successHandler = injector.getInstance(new SuccessConsumerKey());
        ExceptionHandler<Throwable> errorHandler = injector.getInstance(new ErrorConsumerKey());
        FlowNavigator navigator = this.getNavigator();
        EnrollmentScopeController scopeController = injector.getInstance(EnrollmentScopeController.class);
        return new ProvisioningScreenController(this, successHandler, errorHandler, navigator, scopeController);
    }
}
