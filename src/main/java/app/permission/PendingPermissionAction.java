/*
 * Describes a pending action of type PERMISSION_GRANT. Its title and description are read from
 * string resources through the given context when the object is built.
 */
package app.permission;

import android.content.Context;

import net.quaritor.mobicontrol.core.R;

import app.pending.PendingAction;
import app.pending.PendingActionType;

public class PendingPermissionAction extends PendingAction {
    public PendingPermissionAction(final Context context) {
        super(
            PendingActionType.PERMISSION_GRANT,
            context.getString(R.string.str_pending_permission),
            context.getString(R.string.str_pending_permission_descr)
        );
    }
}
