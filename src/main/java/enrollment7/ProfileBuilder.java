/*
 * Builds an EnrollmentConfig with a step builder, choosing one way of identifying the enrollment
 * and then adding device flags, the snapshot and the accepted-terms URL.
 */
package enrollment7;

import app.provisioning.model.EnrollmentConfig;
import app.util2.StringUtils;
import enrollment.model.EnrollmentModel;
import enrollment5.EnrollmentDeviceInfo;

/**
 * <p>Builds an {@link EnrollmentConfig} from the enrollment model and the device info.</p>
 */
public class ProfileBuilder {
    public EnrollmentConfig build2(EnrollmentModel enrollmentModel, EnrollmentDeviceInfo enrollmentDeviceInfo) {
        final EnrollmentConfig.ConfigStartStep startStep = EnrollmentConfig.builder();

        // check if enrollment pin or device rule or device rule tag is in use
        final EnrollmentConfig.DeviceGmsStep buildStep;
        // Precedence runs rule id, then rule tag, then pin; e.g. a model with a pin and a tag but
        // no rule id uses the tag and drops the pin, and a model with none of them skips this
        // step.
        if (StringUtils.isEmpty(enrollmentModel.getAddDeviceRuleTag())
                && StringUtils.isEmpty(enrollmentModel.getEnrollmentPin())
                && enrollmentModel.getAddDeviceRuleId() == null) {

            buildStep = startStep.skipOptional();

        } else if (StringUtils.isEmpty(enrollmentModel.getAddDeviceRuleTag())
                && enrollmentModel.getAddDeviceRuleId() == null) {

            buildStep = startStep
                    .enrollmentPolicyPin(enrollmentModel.getEnrollmentPin());

        } else if (enrollmentModel.getAddDeviceRuleId() == null) {

            buildStep = startStep
                    .addDeviceRuleTag(enrollmentModel.getAddDeviceRuleTag());

        } else {

            buildStep = startStep
                    .addDeviceRuleId(enrollmentModel.getAddDeviceRuleId());
        }


        // Each branch yields the same DeviceGmsStep type, so the remaining calls are shared.
        return buildStep
                .deviceGmsCertified(enrollmentDeviceInfo.isDeviceGsmCertified())
                .oemAgent(enrollmentDeviceInfo.isOemAgent())
                .snapshot(enrollmentDeviceInfo.getSnapshot())
                .acceptedTermsUrl(enrollmentModel.getTermsAndConditionsAcceptedByUser())
                .build();
    }
}
