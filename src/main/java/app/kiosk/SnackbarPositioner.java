/*
 * Builds layout parameters for a bottom-centered snackbar placed 50 pixels above the bottom edge.
 * It also limits a point to the box between two corners and rescales a point between display
 * sizes. Unlike ToastPositioner, clamping keeps x anywhere inside the range instead of snapping it
 * to an edge.
 */
package app.kiosk;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.widget.FrameLayout;

import geometry.DisplaySize;
import geometry.Point2;

public class SnackbarPositioner {

    private static final int bottomMargin = 50;

    /**
     * isAfter and isBefore compare only x; y is clamped separately in clampPosition.
     */
    private static boolean isAfter(Point2 top, Point2 point) {
        return point.x > top.x;
    }

    private static boolean isBefore(Point2 top, Point2 point) {
        return point.x < top.x;
    }

    public FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.bottomMargin = bottomMargin;
        return params;
    }

    public Point2 clampPosition(Point2 top, Point2 bottom, Point2 point) {
        int y = point.y;
        int x = point.x;
        // With top (0,0) and bottom (100,200), the point (150,-10) becomes (100,0), while (40,80)
        // stays unchanged.
        if (isBefore(top, point)) {
            x = top.x;
        } else if (isAfter(bottom, point)) {
            x = bottom.x;
        }

        if (y < top.y) {
            y = top.y;
        } else if (y > bottom.y) {
            y = bottom.y;
        }
        return new Point2(x, y);
    }

    public Point2 scalePosition(DisplaySize fromSize, DisplaySize toSize, Point2 point) {
        // Multiplies before dividing to truncate once; both fromSize dimensions must be non-zero.
        return new Point2(toSize.width * point.x / fromSize.width,
                toSize.height * point.y / fromSize.height);
    }
}
