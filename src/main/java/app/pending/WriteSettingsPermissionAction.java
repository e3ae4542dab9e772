/*
 * Builds the WRITE_SETTINGS_PERMISSION_GRANT pending action. The three-argument constructor gives
 * it a new empty MessageBundle instead of the shared EMPTY message.
 */
package app.pending;

import android.content.Context;

import javax.inject.Inject;

import permissionstrings.PermissionStringIds;

public class WriteSettingsPermissionAction extends PendingAction {
    @Inject
    public WriteSettingsPermissionAction(Context context) {
        super(PendingActionType.WRITE_SETTINGS_PERMISSION_GRANT, context.getString(PermissionStringIds.write_settings_title), context.getString(PermissionStringIds.write_settings_description));
    }
}
