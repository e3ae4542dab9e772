package app.enrollment5;

/**
 * What DeviceAdminTask falls back on when the device admin can't be activated silently: the
 * user is asked to activate it.
 */
public interface DeviceInfo {
    void activate();
}
