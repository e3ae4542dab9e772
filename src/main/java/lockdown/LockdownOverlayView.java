/*
 * Overlay layout factory that Guice builds from a Context; it places its windows in the
 * TYPE_APPLICATION_OVERLAY window type.
 */
package lockdown;

import android.content.Context;
import android.view.WindowManager;

import javax.inject.Inject;

public class LockdownOverlayView extends OverlayLayoutFactory {

    @Inject
    public LockdownOverlayView(Context context) {
        super(context);
    }

    @Override
    protected int getWindowType() {
        return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }
}
