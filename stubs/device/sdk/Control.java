package device.sdk;

import android.content.Context;

/**
 * Stand-in for the Point Mobile device SDK's {@code Control} (a vendor SDK no registry serves).
 * Only the members the agent calls. The device's screen capture switch is kept here, for the
 * whole device, as the vendor's system service keeps it: allowed until it is turned off. An OS
 * image upgrade fails (-1, an error code the SDK does not list): there is no device image here to
 * upgrade.
 */
public class Control {
    private static final Control INSTANCE = new Control();
    private static volatile boolean screenCaptureEnabled = true;

    public Control() {
    }

    public void setEnabledScreenCapture(boolean enabled) {
        screenCaptureEnabled = enabled;
    }

    public boolean isEnabledScreenCapture() {
        return screenCaptureEnabled;
    }

    public static Control getInstance() {
        return INSTANCE;
    }

    public int osImageUpgrade(Context context, int filePathType, String fileName) {
        return -1;
    }
}
