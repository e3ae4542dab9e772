package app.permission;

public interface PermissionGrantService {

    void promptPermission(String packageName, String permission) throws PermissionGrantException;

    void grantPermission(String packageName, String permission) throws PermissionGrantException;

    void denyPermission(String packageName, String permission) throws PermissionGrantException;
}
