/*
 * Pending action offered to the user for adding a Google account. Its title and description are
 * resolved from string resources through the given context at construction.
 */
package afw.provisioning;

import android.content.Context;

import app.pending.PendingAction;
import app.pending.PendingActionType;
import app.prefs.StringResourceIds;

public class GoogleAccountPendingAction extends PendingAction {

    public GoogleAccountPendingAction(final Context context) {
        super(
                PendingActionType.GOOGLE_ACCOUNT,
                context.getString(StringResourceIds.GOOGLE_ACCOUNT_TITLE),
                context.getString(StringResourceIds.GOOGLE_ACCOUNT_DESCRIPTION));
    }

}
