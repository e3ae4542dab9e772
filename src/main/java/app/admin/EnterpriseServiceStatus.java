/*
 * Lists the states an enterprise service package can be in, each with a numeric code, a key for
 * localized text and a fixed English description. UNKNOWN is zero, the two failures are negative,
 * and install and uninstall progress states are positive. getDescription gives the fixed text for
 * logs, while getLocalizedDescription resolves the key through a supplied string retriever.
 */
package app.admin;

import strings.StringKey;
import strings.StringRetriever;

public enum EnterpriseServiceStatus {

    UNKNOWN(
            0,
            StringKey.STATUS_ENTERPRISE_SERVICE_UNKNOWN,
            "Unknown MDM Service APK status"),

    INSTALL_FAIL(
            -1,
            StringKey.STATUS_ENTERPRISE_SERVICE_INSTALL_FAIL,
            "MDM Service APK Installation Failure"),

    UNINSTALL_FAIL(
            -2,
            StringKey.STATUS_ENTERPRISE_SERVICE_UNINSTALL_FAIL,
            "MDM Service APK Uninstallation Failure"),

    INSTALL_COMPLETE(
            1,
            StringKey.STATUS_ENTERPRISE_SERVICE_INSTALL_COMPLETE,
            "MDM Service APK Installation Complete"),

    INSTALL_ACTIVE(
            2,
            StringKey.STATUS_ENTERPRISE_SERVICE_INSTALL_ADMIN_ACTIVE,
            "MDM Service APK is Admin Active"),

    INSTALL_INACTIVE(
            3,
            StringKey.STATUS_ENTERPRISE_SERVICE_INSTALL_ADMIN_INACTIVE,
            "MDM Service APK is no longer Admin Active"),

    INSTALL_PENDING(
            4,
            StringKey.STATUS_ENTERPRISE_SERVICE_INSTALL_PENDING,
            "MDM Service APK Installation Pending"),

    UNINSTALL_COMPLETE(
            5,
            StringKey.STATUS_ENTERPRISE_SERVICE_UNINSTALL_COMPLETE,
            "MDM Service APK Uninstallation Complete"),
    
    UNINSTALL_PENDING(
            6,
            StringKey.STATUS_ENTERPRISE_SERVICE_UNINSTALL_PENDING,
            "MDM Service APK Uninstallation Pending");

    /**
     * Each constant has a distinct code, and EnterpriseStatusTracker compares these codes to
     * decide whether the status really changed.
     */
    private final int statusCode;
    private final StringKey stringKey;
    private final String defaultDescription;

    EnterpriseServiceStatus(int statusCode, StringKey stringKey, String defaultDescription) {
        this.statusCode = statusCode;
        this.stringKey = stringKey;
        this.defaultDescription = defaultDescription;
    }

    public String getDescription() {
        return defaultDescription;
    }

    public int getStatusCode() {
        return statusCode;
    }

    private StringKey getStringKey() {
        return stringKey;
    }

    /**
     * Static, and the key getter is private, so outside code reaches localized text only through a
     * retriever passed in here; a null status throws NullPointerException.
     */
    public static String getLocalizedDescription(StringRetriever stringResolver, EnterpriseServiceStatus status) {
        return stringResolver.getString(status.getStringKey());
    }
}
