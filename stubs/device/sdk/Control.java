package device.sdk;

/**
 * Stand-in for the Point Mobile device SDK's {@code Control} (a vendor SDK no registry serves).
 * Only the members the agent calls. The device's screen capture switch is kept here, for the
 * whole device, as the vendor's system service keeps it: allowed until it is turned off.
 */
public class Control {
    private static volatile boolean screenCaptureEnabled = true;

    public Control() {
    }

    public void setEnabledScreenCapture(boolean enabled) {
        screenCaptureEnabled = enabled;
    }

    public boolean isEnabledScreenCapture() {
        return screenCaptureEnabled;
    }
}
