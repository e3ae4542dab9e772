package workprofile2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import app.crossprofile.CrossProfileCommandTest;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.storage2.PathProvider;

import com.google.inject.Injector;
import com.google.inject.Key;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.admin.Admin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * "afw_work_profile" on an Android 11 work profile (WorkProfileModule, the registry's choice there; the agent runs in
 * the profile). "disable" hides the profile's launchable apps through the profile's Android Enterprise app control
 * (the profile owner's hidden apps) and stores the profile as off with the apps it hid; an unknown argument is audited
 * as failed. "enable" turns a profile stored as off back on: the flag and the apps' list go and the server gets the
 * device's information.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkProfileToggleScriptTest {
    @Test
    public void disableHidesTheProfilesLaunchableApps() throws Exception {
        Injector injector = CrossProfileCommandTest.workProfileInjector();
        ComponentName admin = injector.getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = (DevicePolicyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setProfileOwner(admin);
        installLaunchable("com.example.one");
        ScriptService scripts = injector.getInstance(ScriptService.class);
        WorkProfileSettings settings = injector.getInstance(WorkProfileSettings.class);

        assertEquals(ScriptResult.OK, scripts.execute("afw_work_profile disable"));
        awaitAudit(injector, "SUCCESS, Set work profile state, Work profile disabled");
        assertTrue(settings.isDisabled());
        assertTrue(settings.getApps().toString(), settings.getApps().contains("com.example.one"));
        assertTrue(dpm.isApplicationHidden(admin, "com.example.one"));

        assertEquals(ScriptResult.FAILED, scripts.execute("afw_work_profile"));
        assertEquals(ScriptResult.FAILED, scripts.execute("afw_work_profile pause"));
        awaitAudit(injector, "FAILURE, Set work profile state, Invalid parameter: pause");
    }

    private static void installLaunchable(String name) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(name, name + ".Main");
        PackageInfo installed = new PackageInfo();
        installed.packageName = name;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = name;
        packages.installPackage(installed);
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void enableTurnsAProfileStoredAsOffBackOn() throws Exception {
        Injector injector = CrossProfileCommandTest.workProfileInjector();
        ScriptService scripts = injector.getInstance(ScriptService.class);
        WorkProfileSettings settings = injector.getInstance(WorkProfileSettings.class);
        settings.setDisabled(true);
        settings.setApps(List.of("com.example.one"));
        List<String> control = new CopyOnWriteArrayList<>();
        injector.getInstance(MessageBus.class).registerListener("net.quaritor.mobicontrol.service.Control",
                message -> control.add(message.getAction()));

        assertEquals(ScriptResult.OK, scripts.execute("afw_work_profile Enable"));
        awaitAudit(injector, "SUCCESS, Set work profile state, Work profile enabled");
        assertFalse(settings.isDisabled());
        assertTrue(settings.getApps().isEmpty());
        for (int i = 0; i < 1000 && !control.contains("SEND_DEVICEINFO"); i++) {
            Thread.sleep(20);
        }
        assertTrue(control.toString(), control.contains("SEND_DEVICEINFO"));
    }

    private static void awaitAudit(Injector injector, String entry) throws Exception {
        File log = new File(injector.getInstance(PathProvider.class).getAuditLogDirectory(), "audit.log");
        String text = "";
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            text = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
            if (text.contains(entry)) {
                return;
            }
        }
        throw new AssertionError("no \"" + entry + "\" in " + text);
    }
}
