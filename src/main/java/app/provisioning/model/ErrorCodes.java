/*
 * Defines error code strings as implicit public static final constants of an annotation type. Each
 * value except emptyValue is its constant's name with the first letter capitalized; for example,
 * safetyNetAttestationFailed holds SafetyNetAttestationFailed. The two provisioning-required codes
 * are grouped apart from the rest.
 */
package app.provisioning.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>Possible error codes</p>
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ErrorCodes {
    String bteAccountRequired = "BteAccountRequired";
    String safetyNetAttestationRequired = "SafetyNetAttestationRequired";
    String safetyNetAttestationFailed = "SafetyNetAttestationFailed";
    String createWorkProfile = "CreateWorkProfile";
    String authenticationRequired = "AuthenticationRequired";
    String termsAndConditionsNotAccepted = "TermsAndConditionsNotAccepted";
    String unauthorizedUser = "UnauthorizedUser";
    String deviceNameChange = "DeviceNameChange";
    String deviceIdChange = "DeviceIdChange";
    String deviceCanNotBeEnrolledWithTheRule = "DeviceCanNotBeEnrolledWithTheRule";
    String nonAndroidEnterpriseDevice = "NonAndroidEnterpriseDevice";

    String deviceOwnerProvisioningRequired = "DeviceOwnerProvisioningRequired";
    String copeProvisioningRequired = "CopeProvisioningRequired";
    String emptyValue = "";
}
