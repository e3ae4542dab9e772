/*
 * A pending action of type GENERIC_LOCKDOWN. Its title and description come from localized string
 * resources, and its message targets the generic-lockdown pending-action destination with action
 * "apply".
 */
package lockdown;

import android.content.Context;

import net.quaritor.mobicontrol.core.R;

import app.messagebus.Message2;
import app.pending.PendingAction;
import app.pending.PendingActionType;

public class GenericLockdownPendingAction extends PendingAction {
    public GenericLockdownPendingAction(final Context context) {
        super(PendingActionType.GENERIC_LOCKDOWN,
                context.getString(R.string.str_pending_generic_lockdown_config_required_title),
                context.getString(R.string.str_pending_generic_lockdown_config_required_description),
                Message2.forDestinationAndAction("net.quaritor.mobicontrol.lockdown.GENERIC_LOCKDOWN_PENDING_ACTION", "apply"));
    }
}
