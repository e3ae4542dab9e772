/*
 * Touch listener that pins each gesture's x position to where the finger went down, so the view
 * sees only vertical movement. It also consumes touches that use more than one pointer.
 */
package terms.conditions;

import android.view.MotionEvent;
import android.view.View;

public class MotionLocationListener implements View.OnTouchListener {

    private static final int POINTER_LIMIT = 1;

    private float downX;

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // block two-finger swipes for all pointers beyond the primary one
        if (event.getPointerCount() > POINTER_LIMIT) {
            // Returning true consumes the event, so the view gets no touch that has two or more
            // pointers.
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            // block swipes in left and right direction
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Down at x=120 followed by a move to x=300,y=50 is rewritten to x=120,y=50;
                // returning false still lets the view handle it.
                event.setLocation(downX, event.getY());
                break;
            default:
                return false;
        }

        return false;
    }
}
