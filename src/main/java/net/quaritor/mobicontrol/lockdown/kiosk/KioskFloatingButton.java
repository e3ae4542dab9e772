/*
 * A relative layout that inflates the kiosk floating button, tracks raw touch coordinates and
 * forwards position changes and gestures to a TouchPositionHandler delegate. The button does not
 * move itself: it reads its position from the delegate on press, computes new positions from the
 * finger's raw movement and asks the delegate to apply them. A release counts as a click or long
 * press only if the button stayed within 5 pixels of where it started.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.quaritor.mobicontrol.core.R;

import geometry.Point2;

public class KioskFloatingButton extends RelativeLayout {

    /**
     * The highlight starts at a tenth of its size on press, animates up to full scale, then fades
     * out on release.
     */
    private static final float PRESSED_SCALE = 0.1f;
    private ImageView highlightView;
    private TouchPositionHandler delegate;

    public KioskFloatingButton(final Context context) {
        super(context);
        initView(context);
    }

    private void initView(final Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View contentView = layoutInflater.inflate(R.layout.kiosk_floating_button, this, true);
        setOnTouchListener(new DragTouchListener());
        delegate = new NoOpFloatingButtonDelegate();
        highlightView = contentView.findViewById(R.id.button_highlight);
    }

    private void showHighlight() {
        highlightView.animate().cancel();
        highlightView.setScaleX(PRESSED_SCALE);
        highlightView.setScaleY(PRESSED_SCALE);
        highlightView.setAlpha(1f);
        highlightView.setVisibility(VISIBLE);
    }

    public void setFloatingButtonDelegate(TouchPositionHandler delegate) {
        this.delegate = delegate;
    }

    public KioskFloatingButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KioskFloatingButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private class DragTouchListener implements OnTouchListener {
        private static final int DRAG_THRESHOLD_PX = 5;
        private static final long LONG_PRESS_MILLIS = 800;
        private int startX;
        private int startY;
        private double touchStartRawX;
        private double touchStartRawY;
        private long pressStartTime;
        /**
         * True from press while the button stays within the drag threshold of its start; once it
         * moves further it stays false for the rest of the gesture, so the release fires no click.
         */
        private boolean dragging;

        private void onDrag(final MotionEvent event) {
            // New position is the start position plus the raw finger movement: start x 480, press
            // at raw 1000 and finger now at 950 give 430.
            final int newX = startX + (int) (event.getRawX() - touchStartRawX);
            final int newY = startY + (int) (event.getRawY() - touchStartRawY);
            moveButtonTo(newX, newY);
            dragging = dragging && isAtStartPosition();
        }

        private void onPress(final float touchRawX, final float touchRawY) {
            final Point2 center = delegate.getPosition();
            startX = center.x;
            startY = center.y;
            touchStartRawX = touchRawX;
            touchStartRawY = touchRawY;
            pressStartTime = System.currentTimeMillis();
            dragging = true;

            showHighlight();
            highlightView.animate().scaleX(1);
            highlightView.animate().scaleY(1);
        }

        private void onRelease() {
            if (dragging) {
                if (isLongPress()) {
                    delegate.onLongClick();
                } else {
                    delegate.onClick();
                }
            }
            // Called on every release, tap or drag, so the delegate can settle the button's
            // position.
            delegate.onMoveDone();
            // Zero makes isLongPress false until the next press sets a time again.
            pressStartTime = 0;
            highlightView.animate().alpha(0);
        }

        private boolean isAtStartPosition() {
            Point2 point2 = delegate.getPosition();
            return Math.abs(startX - point2.x) <= DRAG_THRESHOLD_PX
                    && Math.abs(startY - point2.y) <= DRAG_THRESHOLD_PX;
        }

        private boolean isLongPress() {
            // A long press needs more than 800 ms between press and release: released after 900 ms
            // counts, after exactly 800 ms does not.
            return pressStartTime > 0 && System.currentTimeMillis() - pressStartTime > LONG_PRESS_MILLIS;
        }

        private void moveButtonTo(final int x, final int y) {
            Point2 newPosition = new Point2(x, y);
            delegate.moveTo(newPosition);
        }

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Only down, up and move are consumed; any other action, cancel included, returns
            // false and leaves the gesture state as it was.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The start position is read before onTouchDown lets the delegate cancel a
                    // running snap animation.
                    onPress(event.getRawX(), event.getRawY());
                    delegate.onTouchDown();
                    break;
                case MotionEvent.ACTION_UP:
                    onRelease();
                    break;
                case MotionEvent.ACTION_MOVE:
                    onDrag(event);
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * Default delegate installed at construction: it reports the origin and ignores every
     * callback, so touches do nothing until a real delegate is set.
     */
    private static final class NoOpFloatingButtonDelegate implements TouchPositionHandler {

        @Override
        public Point2 getPosition() {
            return new Point2(0, 0);
        }

        @Override
        public void moveTo(final Point2 newPosition) {
            // No-op
        }

        @Override
        public void onClick() {
            // No-op
        }

        @Override
        public void onLongClick() {
            // No-op
        }

        @Override
        public void onTouchDown() {
            // No-op
        }

        @Override
        public void onMoveDone() {
            // No-op
        }
    }
}
