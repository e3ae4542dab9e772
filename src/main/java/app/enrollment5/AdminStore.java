package app.enrollment5;

import com.google.inject.Inject;

import enrollment.AdminNavigator;

/**
 * The kickoff's device admin fallback (DeviceAdminOperationFactory hands it to DeviceAdminTask):
 * activating opens the device admin activation screen.
 */
public class AdminStore implements DeviceInfo {
    private final AdminNavigator navigation;

    @Inject
    public AdminStore(AdminNavigator navigation) {
        this.navigation = navigation;
    }

    @Override
    public void activate() {
        navigation.navigate();
    }
}
