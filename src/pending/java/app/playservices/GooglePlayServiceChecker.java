/*
 * Reports the Google Play services status and whether a given status counts as accepted.
 */
package app.playservices;

import app.googleplay.EnrollmentState;

public interface GooglePlayServiceChecker {

    EnrollmentState.EnrollmentStateValues getServiceStatus();
    boolean isServiceStatusAccepted(EnrollmentState.EnrollmentStateValues status);

}
