package app.enrollment5;

import com.google.inject.ImplementedBy;

/**
 * Opens the device admin activation screen (its one implementation, DeviceAdminNavigator).
 */
@ImplementedBy(DeviceAdminNavigator.class)
public interface AdminNavigation {
    void navigate();
}
