/*
 * Guice key: subclassing captures ExceptionHandler<EnrollmentException> so
 * ProvisioningFlowActivity can fetch that generic binding.
 */
package net.quaritor.mobicontrol.enrollment.restful.ui;

import com.google.inject.Key;

import app.auth2.EnrollmentException;
import errorhandling.ExceptionHandler;

public final class SuccessConsumerKey extends Key<ExceptionHandler<EnrollmentException>> {
    SuccessConsumerKey() {
    }
}
