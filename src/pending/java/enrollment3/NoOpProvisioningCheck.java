package enrollment3;

import enrollment.model.EnrollmentModel;

import wh.f_2;

/**
 * Every check answers false whatever its arguments, and the continuation is never used. So nothing
 * is ever reported as required, supported or available.
 */
public final class NoOpProvisioningCheck implements ProvisioningCheck {
    @Override
    public Object isRequired(f_2<? super Boolean> continuation) {
        return yh.b_2.a(false);
    }

    @Override
    public Object isSupported(f_2<? super Boolean> continuation) {
        return yh.b_2.a(false);
    }

    @Override
    public Object isAvailable(f_2<? super Boolean> continuation) {
        return yh.b_2.a(false);
    }

    @Override
    public Object isRequiredFor(String value, f_2<? super Boolean> continuation) {
        return yh.b_2.a(false);
    }

    @Override
    public Object isSupportedFor(EnrollmentModel enrollmentModel, f_2<? super Boolean> continuation) {
        return yh.b_2.a(false);
    }
}
