package app.enrollment5;

import com.google.inject.Inject;

/**
 * The kickoff's device admin fallback (DeviceAdminOperationFactory hands it to DeviceAdminTask):
 * activating opens the device admin activation screen.
 */
public class AdminStore implements DeviceInfo {
    private final AdminNavigation navigation;

    @Inject
    public AdminStore(AdminNavigation navigation) {
        this.navigation = navigation;
    }

    @Override
    public void activate() {
        navigation.navigate();
    }
}
