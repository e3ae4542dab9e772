/*
 * View operations added to EnrollmentView2: dialogs that report back through success and failure
 * callbacks, permission requests with a result callback, provisioning and unenrollment notices,
 * agent uninstall and the popup menu toggle.
 */
package enrollment2;

import app.permission.PermissionRequestCode;

import java.util.List;

public interface EnrollmentView extends EnrollmentView2 {
    void showDialog(String message, Runnable successCallback, Runnable failedCallback);

    void showConsentDialog(String message, Runnable successCallback, Runnable failedCallback);

    void showNonPrimaryUserDialog();

    void grantPermission(List<String> permissionList, PermissionRequestCode requestCode, final EnrollmentCallback callback);

    void showAfwAlreadyProvisionedMessage();

    void showPermissionDialog(int message, List<String> permission);

    void uninstallMobicontrolAgent();

    void showUnenrolledByAdminDialog();

    void togglePopupMenu();
}
