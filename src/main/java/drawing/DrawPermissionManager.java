/*
 * Holds the drawing permission, ADMIN_ONLY_DRAW until set, and decides per touch event whether to
 * filter it. NO_ONE_CAN_DRAW filters every event, and ADMIN_ONLY_DRAW filters all but mouse
 * events. DEFAULT and BOTH_DRAW filter none.
 */
package drawing;

import android.view.InputDevice;
import android.view.MotionEvent;

import com.google.inject.Inject;

public class DrawPermissionManager implements DrawPermissionController {
    private DrawPermission permission = DrawPermission.ADMIN_ONLY_DRAW;

    @Inject
    DrawPermissionManager() {
    }

    @Override
    public void setPermission(DrawPermission drawPermission) {
        permission = drawPermission;
    }

    @Override
    public DrawPermission getPermission() {
        return permission;
    }

    @Override
    public boolean filterTouch(MotionEvent motionEvent) {
        if (getPermission() == DrawPermission.NO_ONE_CAN_DRAW) {
            return true;

        } else if (getPermission() == DrawPermission.ADMIN_ONLY_DRAW) {
            // Exact equality on the source bits, so a source that combines mouse with other bits
            // is still filtered.
            return motionEvent.getSource() != InputDevice.SOURCE_MOUSE;
        }

        return false;
    }
}
