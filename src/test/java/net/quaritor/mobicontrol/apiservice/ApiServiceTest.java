package net.quaritor.mobicontrol.apiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.RemoteException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.NativeSettingsStore;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;

/**
 * An app that the server allowed to run scripts binds the agent's API service and runs one; an app
 * that is not allowed gets the invalid access result and its script does not run. On a device
 * owner: the service reads the caller's packages through the ApplicationManager, which the
 * Android Enterprise modules bind (a plain device's app-control module is still pending).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class ApiServiceTest {
    private static final int CALLER_UID = 10123;
    private static final int STRANGER_UID = 10124;

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aVerifiedAppRunsAScript() throws RemoteException, InterruptedException {
        install("com.example.caller", CALLER_UID);
        install("com.example.stranger", STRANGER_UID);
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class)
                .execute("add_allowed_app com.example.caller 0a1b2c3d ExecuteScript"));

        DefaultApiService service = Robolectric.buildService(DefaultApiService.class).create().get();
        IApiService api = IApiService.Stub.asInterface(service.onBind(new Intent()));
        // The service's members are injected on the injector's one thread, after onCreate: a
        // callback queued behind that injection has run once they are all set.
        CountDownLatch injected = new CountDownLatch(1);
        InjectorAccess.getInjectorAsync(injector -> injected.countDown());
        assertTrue(injected.await(20, TimeUnit.SECONDS));

        ShadowBinder.setCallingUid(STRANGER_UID);
        ApiServiceScriptResult refused = api.runScript("writenativeprofstring ApiLabel refused");
        assertEquals(ApiServiceScriptResult.invalidAccessResult(), refused);
        assertNull(agent.get(NativeSettingsStore.class).getString("ApiLabel", null));

        ShadowBinder.setCallingUid(CALLER_UID);
        ApiServiceScriptResult result = api.runScript("writenativeprofstring ApiLabel allowed");
        assertEquals(ApiServiceScriptResult.fromScriptResult(ScriptResult.OK), result);
        assertEquals("allowed", agent.get(NativeSettingsStore.class).getString("ApiLabel", null));

        // A script that fails is reported as failed.
        assertEquals(ApiServiceScriptResult.fromScriptResult(ScriptResult.FAILED), api.runScript("no_such_keyword 1"));
    }

    private void install(String packageName, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.signatures = new Signature[] {new Signature(packageName.endsWith("caller")
                ? new byte[] {0x0a, 0x1b, 0x2c, 0x3d} : new byte[] {0x01, 0x02})};
        shadowOf(agent.application().getPackageManager()).installPackage(info);
        shadowOf(agent.application().getPackageManager()).setPackagesForUid(uid, packageName);
    }
}
