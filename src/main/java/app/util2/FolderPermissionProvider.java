/*
 * Supplies a map from folder path to the pending-action type that grants access to that folder.
 */
package app.util2;

import app.pending.PendingActionType;

import java.util.Map;

public interface FolderPermissionProvider {
    Map<String, PendingActionType> getFolderPermissions();
}
