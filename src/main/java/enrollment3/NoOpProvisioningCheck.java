/*
 * A ProvisioningCheck that answers every query with false, whatever string or enrollment model it
 * is given.
 */
package enrollment3;

import enrollment.model.EnrollmentModel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.Boxing;

public final class NoOpProvisioningCheck implements ProvisioningCheck {
    @Override
    public Object isRequired(Continuation<? super Boolean> continuation) {
        // The boxed value is returned directly instead of the suspension marker, so the caller
        // resumes at once and the continuation is never used.
        return Boxing.boxBoolean(false);
    }

    @Override
    public Object isSupported(Continuation<? super Boolean> continuation) {
        return Boxing.boxBoolean(false);
    }

    @Override
    public Object isAvailable(Continuation<? super Boolean> continuation) {
        return Boxing.boxBoolean(false);
    }

    @Override
    public Object isRequiredFor(String value, Continuation<? super Boolean> continuation) {
        return Boxing.boxBoolean(false);
    }

    @Override
    public Object isSupportedFor(EnrollmentModel enrollmentModel, Continuation<? super Boolean> continuation) {
        return Boxing.boxBoolean(false);
    }
}
