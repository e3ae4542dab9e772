/*
 * Turns enrollment status updates into screen actions: onNext drops updates once isDestroyed
 * reports true, otherwise hides progress and dispatches on the integer status code, unwrapping the
 * status data for the two error codes. Subclasses supply every UI step through the abstract
 * methods, while this class itself requests navigation to main through the FlowNavigator and exits
 * the enrollment scope. onError handles stream failures separately and gates on isActive instead
 * of isDestroyed. One static logger serves all instances.
 */
package app.provisioning.navigation;

import app.auth2.EnrollmentException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import enrollment.status.EnrollmentStatus;
import enrollment8.EnrollmentScopeController;
import kotlin.jvm.functions.Function0;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.Unit;

public abstract class EnrollmentStatusObserver implements EnrollmentObserver<EnrollmentStatus<?>> {

    public static final Companion Companion = new Companion(null);

    private final FlowNavigator navigator;

    private final EnrollmentScopeController scope;
    private static final Logger logger;

    public EnrollmentStatusObserver(final FlowNavigator navigator, final EnrollmentScopeController scope) {
        Intrinsics.checkNotNullParameter(navigator, "navigator");
        Intrinsics.checkNotNullParameter(scope, "scope");
        this.navigator = navigator;
        this.scope = scope;
    }

    @Override
    public void onNext(final EnrollmentStatus<?> status) {
        Intrinsics.checkNotNullParameter(status, "status");
        logger.debug("Enrollment status: {}", status);
        // Checked before any UI call, so an update arriving after teardown is only logged and
        // hideProgress is skipped as well.
        if (isDestroyed()) {
            logger.debug("Activity is destroyed, status {} is not processed", status);
        } else {
            hideProgress();
            // Code 1 and any unlisted value both show the enrollment screen; for example a code of
            // 0 or 6 falls to default.
            switch (status.getStatus()) {
                case 1:
                    showEnrollmentScreen();
                    break;
                case 2:
                    handleEnrollmentError(status);
                    break;
                case 3:
                    onEnrollmentComplete();
                    break;
                case 5:
                    onEnrollmentCancelled();
                    break;
                case 4:
                    handleThrowableStatus(status);
                    break;
                default:
                    showEnrollmentScreen();
            }
        }
    }

    private void handleEnrollmentError(EnrollmentStatus<?> status) {
        Object data = status.getData();
        final EnrollmentException exception;
        // Data that is null or of any other type takes the else branch below and shows the main
        // screen instead of an error.
        if (data instanceof EnrollmentException) {
            exception = (EnrollmentException) data;
        } else {
            exception = null;
        }

        if (exception != null) {
            handleEnrollmentException(exception);
        } else {
            // The Function0 wrapper is invoked at once, so this branch behaves as a plain
            // showMainScreen call.
            Function0<Unit> action = () -> {
                showMainScreen();
                return Unit.INSTANCE;
            };
            action.invoke();
        }
    }

    /**
     * Same pattern as handleEnrollmentError but accepts any Throwable and routes it to showError.
     */
    private void handleThrowableStatus(EnrollmentStatus<?> status) {
        Object data = status.getData();
        Throwable throwable;
        if (data instanceof Throwable) {
            throwable = (Throwable) data;
        } else {
            throwable = null;
        }

        if (throwable != null) {
            showError(throwable);
        } else {
            Function0<Unit> action = () -> {
                showMainScreen();
                return Unit.INSTANCE;
            };
            action.invoke();
        }
    }

    /**
     * Runs in a fixed order: navigation to main is requested while the enrollment scope is still
     * open, the scope is exited next, and the current activity is finished last.
     */
    public void onEnrollmentComplete() {
        startMainActivity();
        scope.exit();
        finishActivity();
    }

    private void startMainActivity() {
        logger.debug("Start main activity.");
        navigator.navigateToMain();
    }

    /**
     * Overridable hook; by default it passes the exception straight to showEnrollmentError.
     */
    public void handleEnrollmentException(final EnrollmentException enrollmentException) {
        Intrinsics.checkNotNullParameter(enrollmentException, "enrollmentException");
        showEnrollmentError(enrollmentException);
    }

    @Override
    public void onError(final Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "throwable");
        // Logged at error level before the check, so the failure is recorded even when it is not
        // shown.
        logger.error("Enrollment status exception occurred.", throwable);
        if (isActive()) {
            showError(throwable);
        } else {
            logger.debug("Activity is destroyed, exception is not processed", throwable);
        }
    }

    public abstract void hideProgress();

    public abstract void showEnrollmentScreen();

    public abstract void showEnrollmentError(final EnrollmentException enrollmentException);

    public abstract void showError(final Throwable throwable);

    /**
     * Queried on each onNext; true turns the update into a log entry only.
     */
    public abstract boolean isDestroyed();

    /**
     * Queried only by onError; false suppresses showing the failure.
     */
    public abstract boolean isActive();

    public abstract void onEnrollmentCancelled();

    public abstract void showMainScreen();

    public abstract void finishActivity();

    static {
        // Resolved once at class load; the not-null check throws if the factory returned null.
        Logger logger2 = LoggerFactory.getLogger(EnrollmentStatusObserver.class);
        Intrinsics.checkNotNullExpressionValue(logger2, "getLogger(...)");
        logger = logger2;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(final kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
