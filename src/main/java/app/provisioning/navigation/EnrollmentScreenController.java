/*
 * Overrides the status hooks of EnrollmentStatusObserver for one activity and turns them into
 * fragment swaps in the fragment container, error views, back presses and finishing. The activity
 * is held weakly, and every UI method first resolves it and does nothing once it is gone.
 * Enrollment exceptions go to one exception handler and other throwables to a second one, whose
 * default response also serves as the main screen.
 */
package app.provisioning.navigation;

import androidx.appcompat.app.AppCompatActivity;

import app.auth2.EnrollmentException;

import enrollment8.EnrollmentScopeController;

import errorhandling.ExceptionHandler;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

import messagedialog.MessageDialogFragment;

import net.quaritor.mobicontrol.ui.core.FragmentNavigator;
import net.quaritor.mobicontrol.ui.core.SupportFragmentNavigator;

public class EnrollmentScreenController extends EnrollmentStatusObserver {
    /**
     * Weak, so a controller that outlives its activity does not keep it in memory.
     */
    private final WeakReference<AppCompatActivity> activityReference;
    private final ExceptionHandler<EnrollmentException> exceptionViewFactory;
    private final ExceptionHandler<Throwable> internalErrorViewFactory;

    public EnrollmentScreenController(AppCompatActivity activity,
                                      ExceptionHandler<EnrollmentException> enrollmentExceptionViewFactory,
                                      ExceptionHandler<Throwable> internalExceptionViewFactory,
                                      FlowNavigator newEnrollmentNavigator, EnrollmentScopeController scope) {
        super(newEnrollmentNavigator, scope);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(enrollmentExceptionViewFactory, "enrollmentExceptionViewFactory");
        Intrinsics.checkNotNullParameter(internalExceptionViewFactory, "internalExceptionViewFactory");
        Intrinsics.checkNotNullParameter(newEnrollmentNavigator, "newEnrollmentNavigator");
        Intrinsics.checkNotNullParameter(scope, "scope");
        this.activityReference = new WeakReference<>(activity);
        this.exceptionViewFactory = enrollmentExceptionViewFactory;
        this.internalErrorViewFactory = internalExceptionViewFactory;
    }

    @Override
    public void showEnrollmentScreen() {
        FragmentNavigator navigator;
        AppCompatActivity activity = activityReference.get();
        // Swaps in createDefaultFragment's result, which is an empty message dialog here and can
        // be overridden by subclasses.
        if (activity != null && (navigator = createFragmentNavigator(activity)) != null) {
            navigator.replaceFragment(ViewIds.fragmentContainerId, createDefaultFragment());
        }
    }

    public MessageDialogFragment createDefaultFragment() {
        return MessageDialogFragment.FACTORY.createEmpty();
    }

    @Override
    public void showMainScreen() {
        FragmentNavigator navigator;
        AppCompatActivity activity = activityReference.get();
        if (activity != null && (navigator = createFragmentNavigator(activity)) != null) {
            // The main screen is the internal error handler's default response, not a separate
            // view.
            navigator.replaceFragment(ViewIds.fragmentContainerId, internalErrorViewFactory.defaultResponse());
        }
    }

    @Override
    public void hideProgress() {
        FragmentNavigator navigator;
        AppCompatActivity activity = activityReference.get();
        if (activity != null && (navigator = createFragmentNavigator(activity)) != null) {
            // Removes the MessageDialogFragment by class, which is the kind of fragment
            // showEnrollmentScreen puts in place.
            navigator.removeFragment(MessageDialogFragment.class);
        }
    }

    @Override
    public boolean isActive() {
        // True while the activity object is reachable, even if it is finishing. isDestroyed also
        // reports finishing, so a finishing activity is both active and destroyed.
        return activityReference.get() != null;
    }

    @Override
    public boolean isDestroyed() {
        AppCompatActivity activity = activityReference.get();
        return activity == null || activity.isFinishing();
    }

    @Override
    public void showError(Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "throwable");
        AppCompatActivity activity = activityReference.get();
        if (activity != null) {
            FragmentNavigator navigator = createFragmentNavigator(activity);
            if (navigator != null) {
                // Any throwable passed here, including an EnrollmentException, goes through the
                // internal handler; only showEnrollmentError uses the enrollment handler.
                navigator.replaceFragment(ViewIds.fragmentContainerId, internalErrorViewFactory.handle(throwable));
            }
        }
    }

    @Override
    public void showEnrollmentError(EnrollmentException enrollmentException) {
        FragmentNavigator navigator;
        Intrinsics.checkNotNullParameter(enrollmentException, "enrollmentException");
        AppCompatActivity activity = activityReference.get();
        if (activity != null && (navigator = createFragmentNavigator(activity)) != null) {
            navigator.replaceFragment(ViewIds.fragmentContainerId, exceptionViewFactory.handle(enrollmentException));
        }
    }

    @Override
    public void onEnrollmentCancelled() {
        AppCompatActivity activity = activityReference.get();
        if (activity != null) {
            // Cancellation is handled as a back press, which leaves the outcome to the activity's
            // own back handling.
            activity.onBackPressed();
        }
    }

    @Override
    public void finishActivity() {
        AppCompatActivity activity = activityReference.get();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Builds a new SupportFragmentNavigator on each call from the activity's current fragment
     * manager, so none is cached across activities.
     */
    private FragmentNavigator createFragmentNavigator(AppCompatActivity activity) {
        return new SupportFragmentNavigator(activity.getSupportFragmentManager());
    }
}
