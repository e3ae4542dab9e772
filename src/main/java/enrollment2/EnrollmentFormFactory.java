/*
 * Builds enrollment form controllers from a fixed set of injected services. The constructor stores
 * each dependency once, and createEnrollmentForm combines them with the caller's presenter, so
 * every form gets the same shared services but its own controller. Several fields are named
 * differently from the parameters they hold, so match them by the assignments, not the names.
 */
package enrollment2;

import com.google.inject.Inject;

import app.util2.ValueLookup;

import java.util.concurrent.ExecutorService;

import app.catalog.provider.CatalogSource;

import kotlinx.coroutines.CoroutineScope;

import enrollment.redirect.PasswordPolicyBinding;
import enrollment.redirect.PasswordValidatorBinding;
import enrollment.screen.EnrollmentResultProvider;

import app.messagebus.MessageBus;
import toast.ToastDisplay;
import strings.StringRetriever;
import app.agent.EnrollmentManager;
import wifi.toggle.ToggleManager;

public final class EnrollmentFormFactory {
    private final EnrollmentManager agentManager;
    private final CoroutineScope appScope;
    private final CatalogSource dispatcherProvider;
    private final ToggleManager toggleRouter;
    private final EnrollmentRetryHelper enrollmentRetryHelper;
    private final EnrollmentModelFactory enrollmentManager;
    private final EnrollmentResultProvider deviceClassNavigator;
    private final EnrollmentValidator enrollmentValidator;
    private final ExecutorService executorService;
    private final EnrollmentResultProvider newEnrollmentRedirectionManager;
    private final MessageBus messageBus;
    private final StringRetriever stringRetriever;
    private final ToastDisplay toastDisplay;
    private final ProvisioningRequester provisionStateHandler;
    private final ValueLookup deviceStorageProvider;

    /**
     * The two EnrollmentResultProvider parameters share one type and differ only by binding
     * annotation: the PasswordPolicyBinding one lands in newEnrollmentRedirectionManager and the
     * PasswordValidatorBinding one in deviceClassNavigator.
     */
    @Inject
    public EnrollmentFormFactory(EnrollmentModelFactory enrollmentModelFactory, EnrollmentValidator enrollmentValidator, @PasswordPolicyBinding EnrollmentResultProvider enrollmentResultProvider, @PasswordValidatorBinding EnrollmentResultProvider enrollmentResultProvider2, ExecutorService executorService2, MessageBus messageBus, ToastDisplay toastDisplay, StringRetriever stringRetriever, EnrollmentManager enrollmentManager, ValueLookup valueLookup, ProvisioningRequester provisioningRequester, CoroutineScope coroutineScope, CatalogSource catalogSource, EnrollmentRetryHelper enrollmentRetryHelper, ToggleManager toggleManager) {
        // enrollmentManager holds the model factory, while the agent's EnrollmentManager goes to
        // agentManager.
        this.enrollmentManager = enrollmentModelFactory;
        this.enrollmentValidator = enrollmentValidator;
        this.newEnrollmentRedirectionManager = enrollmentResultProvider;
        this.deviceClassNavigator = enrollmentResultProvider2;
        this.executorService = executorService2;
        this.messageBus = messageBus;
        this.toastDisplay = toastDisplay;
        this.stringRetriever = stringRetriever;
        this.agentManager = enrollmentManager;
        this.deviceStorageProvider = valueLookup;
        this.provisionStateHandler = provisioningRequester;
        this.appScope = coroutineScope;
        this.dispatcherProvider = catalogSource;
        this.enrollmentRetryHelper = enrollmentRetryHelper;
        this.toggleRouter = toggleManager;
    }

    /**
     * Returns a new controller on each call. Arguments must follow the controller constructor's
     * order, and since the two EnrollmentResultProvider values have the same type, swapping them
     * would still compile but give each the other's role.
     */
    public final EnrollmentFormController createEnrollmentForm(EnrollmentPresenter enrollmentPresenter) {
        return new EnrollmentFormController(enrollmentPresenter, this.enrollmentManager, this.enrollmentValidator, this.newEnrollmentRedirectionManager, this.deviceClassNavigator, this.executorService, this.messageBus, this.toastDisplay, this.stringRetriever, this.agentManager, this.deviceStorageProvider, this.provisionStateHandler, this.appScope, this.dispatcherProvider, this.enrollmentRetryHelper, this.toggleRouter);
    }
}
