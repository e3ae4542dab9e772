package net.quaritor.mobicontrol.sharedservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.NativeSettingsStore;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.sharedservice.contracts.SotiUnifiedServiceResponse;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import unifiedapi.UnifiedServiceInterface;

/**
 * The unified service for verified apps: an app that the server allowed to run scripts and to use the kiosk's
 * service binds it by its action, runs a script (the answer says whether it succeeded) and has macros expanded;
 * an app that is not allowed gets nothing and its script does not run.
 */
@RunWith(RobolectricTestRunner.class)
public class UnifiedServiceTest {
    private static final int CALLER_UID = 10123;
    private static final int STRANGER_UID = 10124;

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aVerifiedAppRunsScriptsAndExpandsMacros() throws Exception {
        install("com.example.caller", CALLER_UID, new byte[] {0x0a, 0x1b, 0x2c, 0x3d});
        install("com.example.stranger", STRANGER_UID, new byte[] {0x01, 0x02});
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class)
                .execute("add_allowed_app com.example.caller 0a1b2c3d ExecuteScript,SnapLockdown"));

        Intent bind = new Intent("net.quaritor.mobicontrol.service.START_UNIFIED_SERVICE").setPackage(agent.application().getPackageName());
        assertEquals(SotiUnifiedService.class.getName(),
                agent.application().getPackageManager().resolveService(bind, 0).serviceInfo.name);
        SotiUnifiedService service = Robolectric.buildService(SotiUnifiedService.class, bind).create().get();
        UnifiedServiceInterface api = (UnifiedServiceInterface) service.onBind(bind);
        // The service's members are injected on the injector's one thread, after onCreate: a callback queued
        // behind that injection has run once they are all set.
        CountDownLatch injected = new CountDownLatch(1);
        InjectorAccess.getInjectorAsync(injector -> injected.countDown());
        assertTrue(injected.await(20, TimeUnit.SECONDS));

        ShadowBinder.setCallingUid(STRANGER_UID);
        assertNull(api.executeScript("writenativeprofstring ApiLabel refused"));
        assertNull(agent.get(NativeSettingsStore.class).getString("ApiLabel", null));
        assertNull(api.replaceMacros("%model%"));
        assertTrue(api.getInstalledApps().isEmpty());

        ShadowBinder.setCallingUid(CALLER_UID);
        SotiUnifiedServiceResponse result = api.executeScript("writenativeprofstring ApiLabel allowed");
        assertEquals("SCRIPT_EXECUTION", result.getJson().getString("type"));
        assertTrue(result.getJson().getBoolean("success"));
        assertEquals("allowed", agent.get(NativeSettingsStore.class).getString("ApiLabel", null));
        assertEquals(false, api.executeScript("no_such_keyword 1").getJson().getBoolean("success"));
        assertEquals("model " + Build.MODEL, api.replaceMacros("model %model%"));
    }

    private void install(String packageName, int uid, byte[] certificate) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.signatures = new Signature[] {new Signature(certificate)};
        shadowOf(agent.application().getPackageManager()).installPackage(info);
        shadowOf(agent.application().getPackageManager()).setPackagesForUid(uid, packageName);
    }
}
