package permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.permission.PermissionRequestCode;
import app.permission.PermissionRequestHandler;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.core.R;

/**
 * The dialogs shown after the user refused permissions: why they are needed, with the choice to
 * be asked again, or, once the system no longer asks ("never ask again"), the way to the agent's
 * settings page where they can be granted.
 */
public class PermissionDialogHelper {
    private final PermissionRequestHandler permissionHandler;

    public PermissionDialogHelper(PermissionRequestHandler permissionHandler) {
        this.permissionHandler = permissionHandler;
    }

    /**
     * Explains the refused permissions; "Retry" asks for them again with the same request code. The refused request
     * has finished, so the handler's request state is reset first (it takes one request at a time).
     */
    public void showRationaleDialog(final Activity activity, final List<String> permissions, final int requestCode) {
        final List<String> toRequest = new ArrayList<>(permissions);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_dialog_title)
                .setMessage(R.string.permission_rationale_message)
                .setPositiveButton(R.string.permission_retry, (dialog, which) -> {
                    dialog.dismiss();
                    permissionHandler.refresh();
                    permissionHandler.requestPermissions(activity, toRequest, PermissionRequestCode.fromInteger(requestCode));
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /** Sends the user to the agent's application settings to grant the permissions there. */
    public void showSettingsDialog(final Activity activity, final int requestCode) {
        showSettingsDialog(activity, activity.getText(R.string.permission_settings_message), requestCode);
    }

    /**
     * After "never ask again" the system shows no prompt: the given message explains it, and the
     * dialog leads to the agent's application settings.
     */
    public void showNeverAskAgainDialog(final Activity activity, final CharSequence message) {
        showSettingsDialog(activity, message, -1);
    }

    private void showSettingsDialog(final Activity activity, final CharSequence message, final int requestCode) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.permission_open_settings, (dialog, which) -> {
                    dialog.dismiss();
                    final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent, requestCode);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
