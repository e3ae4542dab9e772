/*
 * Builds window layout parameters for an overlay anchored at the bottom left of the screen. The
 * width is the screen density times a multiplier chosen by device model, and the height is half
 * the display's pixel height. The window neither takes focus nor holds touches that fall outside
 * it. Subclasses can change only the window type, by overriding getWindowType.
 */
package lockdown;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import javax.inject.Inject;

import app.policy.Vendor2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverlayLayoutFactory {

    private static final Logger LOG = LoggerFactory.getLogger(OverlayLayoutFactory.class);

    /**
     * The width is density × multiplier. At density 2.0 this gives 22 px by default and 150 px on
     * the matching Honeywell model.
     */
    private static final double DEFAULT_DENSITY_MULTIPLIER = 11D;
    private static final double HONEYWELL_DENSITY_MULTIPLIER = 75D;

    private static final double HEIGHT_FRACTION = 1D / 2D;

    private final Context context;

    private final WindowManager windowManager;

    @Inject
    public OverlayLayoutFactory(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private int getBaseLayoutSize() {
        // The Honeywell branch needs the manufacturer to match case-insensitively and the model to
        // contain "VM1A". The cast truncates, so 2.625 × 11 = 28.875 becomes 28.
        return (int) (Vendor2.HONEYWELL.getVendorName().equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL.contains("VM1A")
                ? context.getResources().getDisplayMetrics().density * HONEYWELL_DENSITY_MULTIPLIER
                : context.getResources().getDisplayMetrics().density * DEFAULT_DENSITY_MULTIPLIER);
    }

    public WindowManager.LayoutParams createLayoutParams() {

        DisplayMetrics metrics = new DisplayMetrics();
        // The height comes from the default display's metrics filled in here, while the width uses
        // the resources' display metrics.
        windowManager.getDefaultDisplay().getMetrics(metrics);

        int layoutWidthPx = getBaseLayoutSize();
        // The height is half the pixel height, truncated, so 1921 gives 960.
        int layoutHeightPx = (int) (metrics.heightPixels * HEIGHT_FRACTION);

        LOG.debug("layoutWidthPx: {} | layoutHeightPx: {}", layoutWidthPx, layoutHeightPx);
        // FLAG_NOT_TOUCH_MODAL passes touches outside the overlay to the windows behind it.
        // FLAG_NOT_FOCUSABLE keeps key input away from it, and FLAG_LAYOUT_IN_SCREEN places it
        // against the whole screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(layoutWidthPx, layoutHeightPx, getWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;

        return params;
    }

    protected int getWindowType() {
        return WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
    }
}
