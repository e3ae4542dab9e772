/*
 * Builds the DISABLE_NOTIFICATIONS pending action, injected with a Context, with its title and
 * description from UiStringIds and the shared EMPTY message addressed to NO_DESTINATION.
 */
package app.pending;

import android.content.Context;

import javax.inject.Inject;

import uistrings.UiStringIds;

/**
 * The notification settings are disabled.
 */
public class DisableNotificationsAction extends PendingAction {

    @Inject
    public DisableNotificationsAction(Context context) {
        super(PendingActionType.DISABLE_NOTIFICATIONS,
                context.getString(UiStringIds.disable_notifications_title),
                context.getString(UiStringIds.disable_notifications_description),
                EMPTY);
    }
}
