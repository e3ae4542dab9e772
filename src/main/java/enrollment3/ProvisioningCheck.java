/*
 * Suspending provisioning checks: each method takes a Continuation and returns a Boolean or the
 * suspension marker, and two variants ask about a given string or enrollment model.
 */
package enrollment3;

import enrollment.model.EnrollmentModel;

import kotlin.coroutines.Continuation;

public interface ProvisioningCheck {
    Object isRequired(Continuation<? super Boolean> continuation);

    Object isSupported(Continuation<? super Boolean> continuation);

    Object isAvailable(Continuation<? super Boolean> continuation);

    Object isRequiredFor(String value, Continuation<? super Boolean> continuation);

    Object isSupportedFor(EnrollmentModel enrollmentModel, Continuation<? super Boolean> continuation);
}
