package enrollment3;

import enrollment.model.EnrollmentModel;

import wh.f_2;

/**
 * Each check takes a continuation and returns Object, with results typed as Boolean.
 */
public interface ProvisioningCheck {
    Object isRequired(f_2<? super Boolean> continuation);

    Object isSupported(f_2<? super Boolean> continuation);

    Object isAvailable(f_2<? super Boolean> continuation);

    Object isRequiredFor(String value, f_2<? super Boolean> continuation);

    Object isSupportedFor(EnrollmentModel enrollmentModel, f_2<? super Boolean> continuation);
}
