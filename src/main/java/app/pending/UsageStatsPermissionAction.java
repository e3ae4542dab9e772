/*
 * Builds the USAGE_STATS_PERMISSION_GRANT pending action with its title and description from
 * UiStringIds, carrying the shared EMPTY message.
 */
package app.pending;

import android.content.Context;

import javax.inject.Inject;

import uistrings.UiStringIds;

/**
 * Manage Usage Stats Settings.
 */
public class UsageStatsPermissionAction extends PendingAction {
    @Inject
    public UsageStatsPermissionAction(Context context) {
        super(PendingActionType.USAGE_STATS_PERMISSION_GRANT, context.getString(UiStringIds.usage_stats_title), context.getString(UiStringIds.usage_stats_description), EMPTY);
    }
}
