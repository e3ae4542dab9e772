/*
 * ToastPositioner variant that builds the toast window as an application overlay instead of the
 * parent's priority phone type. It keeps the parent's wrap-content size, unfocusable flag,
 * translucency and bottom-center gravity.
 */
package app.kiosk;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

public class OverlayToastPositioner extends ToastPositioner {

    @Override
    public WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        return params;
    }
}
