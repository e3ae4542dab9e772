package device.control;

/**
 * No Operation implementation of {@link DeviceAction} interface.
 */
public class NoOpDeviceAction implements DeviceAction {
    /**
     * Does nothing and throws nothing, so callers can run it unconditionally.
     */
    @Override
    public void execute() {
        // no action
    }
}
