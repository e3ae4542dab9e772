/*
 * Implements GooglePlayServiceChecker by handing both questions to the injected EnrollmentState.
 * The current status comes from getGooglePlayServiceStatus, and the acceptance rule from
 * isStatusAccepted, so this class holds no logic or state of its own.
 */
package app.playservices;

import com.google.inject.Inject;

import app.googleplay.EnrollmentState;

public final class GooglePlayServiceCheckerImpl implements GooglePlayServiceChecker {

    private final EnrollmentState provider;

    @Inject
    public GooglePlayServiceCheckerImpl(EnrollmentState provider) {
        this.provider = provider;
    }

    @Override
    public EnrollmentState.EnrollmentStateValues getServiceStatus() {
        EnrollmentState.EnrollmentStateValues serviceStatus = provider.getGooglePlayServiceStatus();
        return serviceStatus;
    }

    @Override
    public boolean isServiceStatusAccepted(EnrollmentState.EnrollmentStateValues status) {
        // Acceptance depends only on the status passed in, so a caller may test a value other than
        // the current one.
        return provider.isStatusAccepted(status);
    }
}
