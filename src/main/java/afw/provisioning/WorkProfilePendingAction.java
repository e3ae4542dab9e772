/*
 * Pending action offered to the user for work profile provisioning. Its title and description are
 * resolved from string resources through the given context at construction.
 */
package afw.provisioning;

import android.content.Context;

import app.pending.PendingAction;
import app.pending.PendingActionType;
import app.prefs.StringResourceIds;

public class WorkProfilePendingAction extends PendingAction {
    public WorkProfilePendingAction(final Context context) {
        super(
                PendingActionType.WORK_PROFILE_PROVISIONING,
                context.getString(StringResourceIds.WORK_PROFILE_TITLE),
                context.getString(StringResourceIds.WORK_PROFILE_DESCRIPTION));
    }
}
