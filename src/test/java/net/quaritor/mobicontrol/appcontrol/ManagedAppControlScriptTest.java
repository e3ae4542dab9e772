package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.tethering.AllTetheringRestrictionTest;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.quaritor.mobicontrol.BroadcastService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The "appcontrol" script command on the platform-signed agent (PlusApplicationControlModule, which
 * disables and enables packages): "-w" with an allow list disables every launchable app outside it
 * (never the agent), an app installed later outside the list is disabled when Android announces it,
 * and so is one that the user enables again; "-s" enables them all again; "-b" disables only the
 * listed apps, a listed app installed later too, and "-s" enables them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManagedAppControlScriptTest.PlatformSignedAdmin.class)
public class ManagedAppControlScriptTest {
    private static final String ALLOWED = "com.example.allowed";
    private static final String OTHER = "com.example.other";
    private static final String LATER = "com.example.later";
    private static final String BLOCKED_LATER = "com.example.blocked";

    /** The platform-signed agent, device administrator from the start (its payloads run as admin tasks). */
    public static class PlatformSignedAdmin extends AllTetheringRestrictionTest.PlatformSignedAgent {
        @Override
        public void onCreate() {
            shadowOf((DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE))
                    .setActiveAdmin(new ComponentName(this, DeviceAdminAdapter.class));
            super.onCreate();
        }
    }

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theAllowListAndTheBlockListDisableAppsUntilRemoved() throws Exception {
        Context context = agent.application();
        PackageManager packages = context.getPackageManager();
        install(ALLOWED);
        install(OTHER);
        ScriptService scripts = agent.get(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("appcontrol -w \"Mode=2;PRC0=" + ALLOWED + ";\""));
        ServerCheckInTest.await(() -> disabled(packages, OTHER));
        assertEquals(false, disabled(packages, ALLOWED));
        assertEquals(false, disabled(packages, context.getPackageName()));

        install(LATER);
        announce(context, added(LATER));
        ServerCheckInTest.await(() -> disabled(packages, LATER));
        // the user enables an app outside the list in the system's settings: Android says the package changed
        packages.setApplicationEnabledSetting(OTHER, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        announce(context, new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:" + OTHER))
                .putExtra(Intent.EXTRA_CHANGED_COMPONENT_NAME_LIST, new String[] {OTHER}));
        ServerCheckInTest.await(() -> disabled(packages, OTHER));

        assertEquals(ScriptResult.OK, scripts.execute("appcontrol -s \"\""));
        ServerCheckInTest.await(() -> !disabled(packages, OTHER) && !disabled(packages, LATER));
        assertEquals(false, disabled(packages, ALLOWED));

        assertEquals(ScriptResult.OK, scripts.execute("appcontrol -b \"Mode=1;PRC0=" + OTHER + ";PRC1=" + BLOCKED_LATER + ";\""));
        ServerCheckInTest.await(() -> disabled(packages, OTHER));
        assertEquals(false, disabled(packages, ALLOWED));
        assertEquals(false, disabled(packages, LATER));
        install(BLOCKED_LATER);
        announce(context, added(BLOCKED_LATER));
        ServerCheckInTest.await(() -> disabled(packages, BLOCKED_LATER));

        assertEquals(ScriptResult.OK, scripts.execute("appcontrol -s \"\""));
        ServerCheckInTest.await(() -> !disabled(packages, OTHER) && !disabled(packages, BLOCKED_LATER));
    }

    private static boolean disabled(PackageManager packages, String packageName) {
        return packages.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    /** An app with a launcher screen. */
    private void install(String packageName) {
        PackageManager packages = agent.application().getPackageManager();
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        shadowOf(packages).installPackage(app);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(packages).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packages).addIntentFilterForActivity(main, launcher);
    }

    private static Intent added(String packageName) {
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
    }

    /**
     * Android's package broadcast, as the agent's package receiver hands it to its service's work. There the
     * installation blocker deletes an app outside its list and waits for the delete observer; Android answers it
     * from its own thread, Robolectric keeps it until asked: it is answered here meanwhile, as Robolectric's
     * package manager answers (the manifest asks no DELETE_PACKAGES, so the delete fails and the app stays).
     */
    private static void announce(Context context, Intent broadcast) throws InterruptedException {
        Intent work = new Intent(context, BroadcastService.class).putExtra(BroadcastService.DATA_INTENT, broadcast);
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        AtomicBoolean handled = new AtomicBoolean();
        Thread deletes = new Thread(() -> {
            while (!handled.get()) {
                Map<?, ?> pending = ReflectionHelpers.getStaticField(ShadowPackageManager.class, "pendingDeleteCallbacks");
                if (!pending.isEmpty()) {
                    packageManager.doPendingUninstallCallbacks();
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        deletes.start();
        try {
            ReflectionHelpers.callInstanceMethod(Robolectric.buildService(BroadcastService.class).create().get(), "onHandleWork",
                    ReflectionHelpers.ClassParameter.from(Intent.class, work));
        } finally {
            handled.set(true);
            deletes.join();
        }
    }
}
