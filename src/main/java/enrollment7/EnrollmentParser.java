/*
 * Builds a PeldaLinModel from a ProvisioningConfig and throws GenericException when a required
 * field is missing. parseEnrollment takes the enrollment URL from the caller and fixes the rule id
 * to 0 and the GMS flag to false. parseRequest takes the URL and rule id from an EnrollmentModel,
 * sets the flag from the accepted-terms value, and also requires an account type.
 */
package enrollment7;

import app.provisioning.model.ProvisioningConfig;
import app.util2.StringUtils;
import enrollment.model.EnrollmentModel;
import enrollment5.PeldaLinModel;
import errors2.GenericException;

import java.net.URL;
import java.util.List;

public class EnrollmentParser {

    /**
     * Null and "" both throw, but whitespace such as " " passes because only isEmpty is checked.
     */
    private static String requireNonEmpty(final String value) throws GenericException {
        if (value == null || value.isEmpty()) {
            throw new GenericException();
        }

        return value;
    }

    /**
     * A null list and an empty list both throw; the elements themselves are not inspected.
     */
    private static <T> List<T> requireNonEmptyList(final List<T> list) throws GenericException {
        if (list == null || list.isEmpty()) {
            throw new GenericException();
        }

        return list;
    }

    public PeldaLinModel parseEnrollment(
            final ProvisioningConfig provisioningConfig,
            final URL enrollmentUrl
    ) throws GenericException {
        final String deviceName = provisioningConfig.getDeviceName();

        // Constructor arguments are evaluated left to right, so the first missing required field
        // throws and no model is built; the device name becomes "" whenever StringUtils.isEmpty
        // accepts it.
        return new PeldaLinModel(
                requireNonEmpty(provisioningConfig.getClientCertificate()),
                requireNonEmptyList(provisioningConfig.getServerCertificates()),
                requireNonEmpty(provisioningConfig.getCertificatePassword()),
                requireNonEmpty(provisioningConfig.getSiteName()),
                requireNonEmpty(provisioningConfig.getRuleTag()),
                StringUtils.isEmpty(deviceName) ? "" : deviceName,
                requireNonEmptyList(provisioningConfig.getDeploymentServerAddresses()),
                enrollmentUrl,
                //ruleId
                0,
                //mandatoryGsmCertRequired
                false,
                provisioningConfig.getEnrolledUserEmail()
        );
    }

    public PeldaLinModel parseRequest(
            final ProvisioningConfig provisioningConfig,
            final EnrollmentModel enrollmentModel
    ) throws GenericException {
        // only validated, the value itself is not passed on
        requireNonEmpty(provisioningConfig.getAndroidAccountType());
        // Only null is replaced here, so an empty device name passes through unchanged.
        final String deviceName = provisioningConfig.getDeviceName() == null ? "" : provisioningConfig.getDeviceName();
        final String enrolledUserEmail = provisioningConfig.getEnrolledUserEmail();
        // Any non-empty accepted-terms value sets the flag, e.g. a terms URL gives true, and null
        // gives false.
        final boolean mandatoryGsmCertRequired = !StringUtils.isEmpty(enrollmentModel.getTermsAndConditionsAcceptedByUser());
        // Passed through as is, so a null rule id reaches the model.
        final Integer ruleId = enrollmentModel.getAddDeviceRuleId();

        return new PeldaLinModel(
                requireNonEmpty(provisioningConfig.getClientCertificate()),
                requireNonEmptyList(provisioningConfig.getServerCertificates()),
                requireNonEmpty(provisioningConfig.getCertificatePassword()),
                requireNonEmpty(provisioningConfig.getSiteName()),
                requireNonEmpty(provisioningConfig.getRuleTag()),
                deviceName,
                requireNonEmptyList(provisioningConfig.getDeploymentServerAddresses()),
                enrollmentModel.getUrl(),
                ruleId,
                mandatoryGsmCertRequired,
                enrolledUserEmail
        );
    }
}
