package app.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;

import java.util.function.BooleanSupplier;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.BroadcastService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * An app installed on an Android Enterprise device owner gets the runtime permissions it asks for and does not hold,
 * through device policy (PermissionAutoGrantModule); with APK_PERMISSION_POLICY's GRANT_EXPLICITLY off it gets none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class PermissionAutoGrantTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private void install(Context context, String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        app.requestedPermissions = new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        app.requestedPermissionsFlags = new int[] {0, PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(context.getPackageManager()).installPackage(app);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        Intent work = new Intent(context, BroadcastService.class).putExtra(BroadcastService.DATA_INTENT, added);
        // the agent's package receiver hands the broadcast to its service's work (protected: called as Android does)
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(BroadcastService.class).create().get(), "onHandleWork",
                ReflectionHelpers.ClassParameter.from(Intent.class, work));
    }

    @Test
    public void anInstalledAppGetsTheRuntimePermissionsItAsksFor() throws InterruptedException {
        Context context = agent.application();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, DeviceAdminAdapter.class);
        agent.get(PackageInstallReceiver.class);
        // the platform's runtime permissions as Android defines them
        for (String dangerous : new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}) {
            PermissionInfo info = new PermissionInfo();
            info.name = dangerous;
            info.packageName = "android";
            info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            shadowOf(context.getPackageManager()).addPermissionInfo(info);
        }

        install(context, "com.example.app");
        assertTrue(waitFor(() -> dpm.getPermissionGrantState(admin, "com.example.app", Manifest.permission.CAMERA)
                == DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED));
        // what the app holds already is left as it is
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT,
                dpm.getPermissionGrantState(admin, "com.example.app", Manifest.permission.RECORD_AUDIO));

        agent.get(SettingsStorage.class).setValue(SettingsKey.of("APK_PERMISSION_POLICY", "GRANT_EXPLICITLY"), StorageValue.of(false));
        install(context, "com.example.other");
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT,
                dpm.getPermissionGrantState(admin, "com.example.other", Manifest.permission.CAMERA));
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return false;
    }
}
