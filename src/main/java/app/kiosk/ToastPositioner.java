/*
 * Builds window parameters for a bottom-centered, unfocusable toast and computes toast positions
 * inside a box given by top and bottom corners. Clamping snaps x to the edge on the point's side
 * of center and limits y to the box. Scaling maps a point proportionally from one size to another.
 */
package app.kiosk;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import app.util2.Preconditions2;

import geometry.Point2;

public class ToastPositioner {

    /**
     * @return true if the given point lies left of the middle between the minimum and maximum x positions
     */
    private static boolean isInLeftHalf(Point2 top, Point2 bottom, Point2 point) {
        // Uses integer division, so with x edges 0 and 101 the center is 50, and an x of 50 goes
        // to the right edge.
        int centerX = (top.x + bottom.x) / 2;
        return point.x < centerX;
    }

    public WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        return params;
    }

    public Point2 clampPosition(Point2 top, Point2 bottom, Point2 point) {
        Preconditions2.checkArgument(top.x <= bottom.x,
                "Minimum x position should be smaller than maximum x position.");
        Preconditions2.checkArgument(top.y <= bottom.y,
                "Minimum y position should be smaller than maximum y position.");
        int y = point.y;
        int x;
        // With top (0,0) and bottom (100,200), the point (30,250) becomes (0,200), and (60,-5)
        // becomes (100,0).
        if (isInLeftHalf(top, bottom, point)) {
            x = top.x;
        } else {
            x = bottom.x;
        }

        if (y < top.y) {
            y = top.y;
        } else if (y > bottom.y) {
            y = bottom.y;
        }
        return new Point2(x, y);
    }

    public Point2 scalePosition(Point2 size, Point2 newSize, Point2 point) {
        // For size (100,200), newSize (50,50) and point (30,100), the result is (15,25), since
        // each product is divided once.
        return new Point2(newSize.x * point.x / size.x,
                newSize.y * point.y / size.y);
    }

}
