/*
 * Pending action of type DRAW_OVER_PERMISSION_GRANT whose two texts, the request and its reason,
 * are resolved from string resources once, at construction, through the injected Context.
 */
package lockdown;

import android.content.Context;

import javax.inject.Inject;

import app.pending.PendingAction;
import app.pending.PendingActionType;

import net.quaritor.mobicontrol.core.R;

public class DrawOverPermissionRequest extends PendingAction {

    @Inject
    public DrawOverPermissionRequest(Context context) {
        super(PendingActionType.DRAW_OVER_PERMISSION_GRANT,
                context.getString(R.string.draw_over_permission_ask_permission),
                context.getString(R.string.draw_over_permission_why_needed));
    }
}
