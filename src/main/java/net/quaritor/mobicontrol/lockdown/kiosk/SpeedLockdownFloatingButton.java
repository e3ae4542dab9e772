/*
 * A draggable button that moves itself inside its parent with setX and setY, follows the finger
 * while dragged, treats a release near the press point as a click, and then clamps itself into the
 * screen minus a bottom margin. The last dragged or saved coordinates are kept in position, which
 * both clamping and rescaling start from; savePosition copies the view's current coordinates into
 * it. updateBounds rescales that position when the display size changes and clamps again against
 * the freshly read screen size.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import net.quaritor.mobicontrol.core.R;

import app.kiosk.SnackbarPositioner;
import geometry.DisplaySize;
import geometry.Point2;

public class SpeedLockdownFloatingButton extends RelativeLayout {
    /**
     * A release within 10 pixels of the press point on both axes counts as a click.
     */
    private static final int DRAG_TOLERANCE_PX = 10;
    private static final int BOTTOM_MARGIN_PX = 50;
    private Context context;
    private int screenWidth;
    private int screenHeight;
    private SnackbarPositioner layoutStrategy;
    private Point2 position = new Point2(0, 0);

    public SpeedLockdownFloatingButton(final Context context) {
        super(context);
        initialize(context);
    }

    public SpeedLockdownFloatingButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SpeedLockdownFloatingButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(final Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.speed_lockdown_floating_button, this, true);
        this.context = context;
        setOnTouchListener(new DragTouchListener());
        layoutStrategy = new SnackbarPositioner();
        readScreenSize();
    }

    private void readScreenSize() {
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    /**
     * Both deltas must be at most the tolerance: a 10-pixel move still clicks, 11 pixels on either
     * axis does not.
     */
    private static boolean isWithinTolerance(final double start, final double end, final double startY, final double endY) {
        double deltaY = Math.abs(startY - endY);
        double deltaX  = Math.abs(start - end);
        return !(deltaX > DRAG_TOLERANCE_PX) && !(deltaY > DRAG_TOLERANCE_PX);
    }

    /**
     * Allowed top-left range runs from 0,0 to screen minus view size, with 50 extra pixels kept
     * free at the bottom: for a 1080×1920 screen and a 120-pixel button that is up to 960, 1750.
     */
    private void snapToBounds() {
        int maxScaledX = screenWidth - getWidth();
        int maxScaledY = screenHeight - (getHeight() + BOTTOM_MARGIN_PX);
        Point2 topLeft = new Point2(0, 0);
        Point2 bottomRight = new Point2(maxScaledX, maxScaledY);
        Point2 snapPoint = layoutStrategy.clampPosition(topLeft, bottomRight, position);
        setX(snapPoint.x);
        setY(snapPoint.y);
    }

    private void dragTo(final int x, final int y) {
        setX(x);
        setY(y);
        position = new Point2(x, y);
    }

    private void finishDrag(final float buttonStartX, final float endX, final float buttonStartY, final float endY) {
        if (isWithinTolerance(buttonStartX, endX, buttonStartY, endY)) {
            performClick();
        }
        // Clamping runs after every release, click or not.
        snapToBounds();
    }

    public void updateBounds(DisplaySize oldBound, DisplaySize newBound) {
        Point2 scaledPoint = layoutStrategy.scalePosition(oldBound, newBound, position);
        dragTo(scaledPoint.x, scaledPoint.y);
        // Screen size is re-read after scaling so the clamp below uses the new bounds.
        readScreenSize();
        snapToBounds();
    }

    public FrameLayout.LayoutParams getFrameLayoutParam() {
        return layoutStrategy.createLayoutParams();
    }

    public void savePosition() {
        position = new Point2((int) getX(), (int)getY());
    }

    private class DragTouchListener implements OnTouchListener {
        private float downRawX;
        private float downRawY;
        private double offsetX;
        private double offsetY;

        @Override
        public boolean onTouch(final View view, final MotionEvent motionEvent) {
            switch (motionEvent.getActionMasked()) {

                case MotionEvent.ACTION_DOWN:
                    downRawX = motionEvent.getRawX();
                    downRawY = motionEvent.getRawY();
                    // Offset between the view's top-left and the finger, so a move keeps the
                    // grabbed point under the finger: view x 200 pressed at raw 260 gives -60, and
                    // a finger at 400 moves the view to 340.
                    offsetX = (double) view.getX() - motionEvent.getRawX();
                    offsetY = (double) view.getY() - motionEvent.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragTo((int)(motionEvent.getRawX() + offsetX), (int)(motionEvent.getRawY() + offsetY));
                    break;
                case MotionEvent.ACTION_UP:
                    float upRawX = motionEvent.getRawX();
                    float upRawY = motionEvent.getRawY();
                    // Compares raw finger positions at down and up, not the view's coordinates.
                    finishDrag(downRawX, upRawX, downRawY, upRawY);
                    break;

                default:
                    return false;
            }
            return true;
        }
    }
}
