package drawing;

/**
 * Touch filter that also stores and exposes the current drawing permission.
 */
public interface DrawPermissionController extends TouchFilter {
    void setPermission(DrawPermission drawPermission);

    DrawPermission getPermission();
}
