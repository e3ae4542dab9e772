package enrollment;

/**
 * Opens the device admin activation screen (DeviceAdminNavigator; core's
 * AndroidSpecificInterfacesModule binds it).
 */
public interface AdminNavigator {
    void navigate();
}
