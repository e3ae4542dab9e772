/*
 * Pending action of type GOOGLE_PLAY_ACCOUNT whose title and description are loaded from string
 * resources through the Context when it is constructed.
 */
package afw.provisioning;

import android.content.Context;

import app.pending.PendingAction;
import app.pending.PendingActionType;
import app.prefs.AfwStrings;

public class GooglePlayAccountSettingItem extends PendingAction {
    public GooglePlayAccountSettingItem(final Context context) {
        super(PendingActionType.GOOGLE_PLAY_ACCOUNT,
                context.getString(AfwStrings.google_play_account_title),
                context.getString(AfwStrings.google_play_account_description));
    }
}
