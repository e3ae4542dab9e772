package net.quaritor.mobicontrol.admin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.tethering.AllTetheringRestrictionTest;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.ActivateAdminActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The agent asks for device admin again (REACTIVATE_DEVICE_ADMIN) while nothing on the device answers the system's
 * add-admin request, because Settings' add-admin screen is disabled: the platform-signed agent enables that screen
 * (com.android.settings/.DeviceAdminAdd, through its application control) and opens the request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllTetheringRestrictionTest.PlatformSignedAgent.class)
public class AddAdminScreenRestoreTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aDisabledAddAdminScreenIsEnabledBeforeTheRequest() {
        Application app = agent.application();
        PackageManager packages = app.getPackageManager();
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.android.settings";
        settings.applicationInfo = new ApplicationInfo();
        settings.applicationInfo.packageName = settings.packageName;
        settings.applicationInfo.sourceDir = "/system/priv-app/Settings/Settings.apk";
        settings.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        ActivityInfo add = new ActivityInfo();
        add.packageName = settings.packageName;
        add.name = "com.android.settings.DeviceAdminAdd";
        add.applicationInfo = settings.applicationInfo;
        settings.activities = new ActivityInfo[] {add};
        shadowOf(packages).installPackage(settings);
        ComponentName addScreen = new ComponentName(settings.packageName, add.name);
        packages.setComponentEnabledSetting(addScreen, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        agent.injector();

        Intent reactivate = new Intent(app.getPackageName() + ".REACTIVATE_DEVICE_ADMIN").setClass(app, ActivateAdminActivity.class);
        ActivateAdminActivity activity = Robolectric.buildActivity(ActivateAdminActivity.class, reactivate).setup().get();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(addScreen));
    }
}
