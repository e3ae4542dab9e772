package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.function.BooleanSupplier;

import app.script.ScriptResult;
import app.script.ScriptService;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "refresh_installed_application_list" reads the installed, launchable apps again into the list
 * the agent reports (an app installed without the agent hearing of it appears).
 */
@RunWith(RobolectricTestRunner.class)
public class InstalledApplicationListTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void refreshReadsTheInstalledAppsAgain() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        InstalledApplicationsList list = agent.get(InstalledApplicationsList.class);
        PackageManager packageManager = agent.application().getPackageManager();

        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.notes";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.sourceDir = "/data/app/com.example.notes/base.apk";
        shadowOf(packageManager).installPackage(app);
        ComponentName launcher = new ComponentName(app.packageName, app.packageName + ".Main");
        shadowOf(packageManager).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addIntentFilterForActivity(launcher, filter);
        assertFalse(names(list).contains(app.packageName));

        assertEquals(ScriptResult.OK, scripts.execute("refresh_installed_application_list"));
        assertTrue(waitFor(() -> names(list).contains(app.packageName)));
    }

    private static java.util.List<String> names(InstalledApplicationsList list) {
        try {
            return BuildersKt.runBlocking(Dispatchers.getUnconfined(), (scope, continuation) -> list.getAppPackageNameList(continuation));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return false;
    }
}
