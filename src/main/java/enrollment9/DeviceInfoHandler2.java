/*
 * Answers an enrollment failure with a PlayIntegrityConfig built from whether the injected
 * enrollment controller reports ready; the failure itself is not read.
 */
package enrollment9;

import app.auth2.PlayIntegrityConfig;
import app.enrollment.EnrollmentController;
import failures.EnrollmentFailure;
import javax.inject.Inject;

public class DeviceInfoHandler2 implements ResponseHandler<PlayIntegrityConfig> {
    private final EnrollmentController provider;

    @Inject
    public DeviceInfoHandler2(EnrollmentController enrollmentController) {
        this.provider = enrollmentController;
    }

    @Override
    public PlayIntegrityConfig process(EnrollmentFailure errorCode) {
        // Readiness is read on each call, so two failures handled at different times may get
        // different configs.
        return new PlayIntegrityConfig(this.provider.isReady());
    }
}
