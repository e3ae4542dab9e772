/*
 * Builds the MANAGE_STORAGE_PERMISSION_GRANT pending action with its text from ResourceIds and a
 * message that wraps a new empty MessageBundle.
 */
package app.pending;

import android.content.Context;

import javax.inject.Inject;

import resourceids.ResourceIds;

public class StoragePermissionAction extends PendingAction {
    @Inject
    public StoragePermissionAction(Context context) {
        super(PendingActionType.MANAGE_STORAGE_PERMISSION_GRANT, context.getString(ResourceIds.manage_storage_title), context.getString(ResourceIds.manage_storage_description));
    }
}
