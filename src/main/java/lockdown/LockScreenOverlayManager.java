/*
 * Keeps one process-wide status bar overlay, created lazily by a synchronized factory that Guice
 * can call, using the application overlay window type.
 */
package lockdown;

import android.content.Context;
import android.view.WindowManager;

import com.google.inject.Inject;

public class LockScreenOverlayManager extends StatusBarOverlay {
    private static LockScreenOverlayManager instance;

    public LockScreenOverlayManager(Context context) {
        super(context);
    }

    @Inject
    public static synchronized StatusBarOverlay getInstance(Context context) {
        // The Context from the first call is kept; later calls get the same instance whatever
        // Context they pass.
        if (instance == null) {
            instance = new LockScreenOverlayManager(context);
        }
        return instance;
    }

    @Override
    protected int getWindowType() {
        return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }
}
