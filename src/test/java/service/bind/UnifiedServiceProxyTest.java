package service.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.kiosk.UrlDispatcher;
import appinfo.AppInfoPolicy;
import app.lockdown4.LockdownActionPolicy;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.NativeSettingsStore;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.sharedservice.contracts.SotiUnifiedServiceResponse;
import net.quaritor.mobicontrol.sharedservice.service.SotiUnifiedService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import sharedservice.script.SotiScriptExecutionPolicy;

/**
 * The unified service's client side, as a verified app uses it: its policies find the agent's service by its action,
 * bind it (Android hands over the binder that the service's onBind returns) and call it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnifiedServiceProxyTest {
    private static final int CALLER_UID = 10131;

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aVerifiedAppRunsAScriptThroughItsPolicy() throws Exception {
        allowCaller("ExecuteScript");
        SotiScriptExecutionPolicy policy = SotiScriptExecutionPolicy.Companion.get(agent.application());

        SotiUnifiedServiceResponse answer = (SotiUnifiedServiceResponse) call(
                continuation -> policy.executeScript("writenativeprofstring ApiLabel fromPolicy", continuation));
        assertTrue(answer.getJson().getBoolean("success"));
        assertEquals("fromPolicy", agent.get(NativeSettingsStore.class).getString("ApiLabel", null));
    }

    @Test
    public void theKioskAppOpensTheAdminDialogThroughItsPolicy() throws Exception {
        allowCaller("SnapLockdown");
        Activity kiosk = Robolectric.buildActivity(Activity.class).setup().get();
        agent.get(UrlDispatcher.class).setActivity(kiosk);
        LockdownActionPolicy policy = LockdownActionPolicy.Companion.get(agent.application());

        call(policy::showAdminDialog);
        Intent started = shadowOf(kiosk).getNextStartedActivity();
        assertNotNull("the admin dialog was not opened", started);
        assertEquals("net.quaritor.mobicontrol.ui.AdminDialogActivity", started.getComponent().getClassName());
        assertNull(shadowOf(kiosk).getNextStartedActivity());
    }

    @Test
    public void theKioskAppListsTheInstalledAppsThroughItsPolicy() throws Exception {
        allowCaller("SnapLockdown");
        AppInfoPolicy policy = AppInfoPolicy.Companion.get(agent.application());

        List<ApplicationInfo> apps = (List<ApplicationInfo>) call(policy::getInstalledApplications);
        assertTrue(apps.stream().anyMatch(app -> "com.example.kiosk".equals(app.packageName)));
        assertTrue(apps.stream().anyMatch(app -> agent.application().getPackageName().equals(app.packageName)));
    }

    private interface SuspendCall {
        Object invoke(Continuation<Object> continuation) throws RemoteException;
    }

    /** Runs one of a policy's suspending calls to its end, as the app's coroutine would. */
    private static Object call(SuspendCall call) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> {
            try {
                return call.invoke((Continuation<Object>) continuation);
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Installs the calling app, lets the server allow it, and makes the agent's service what a bind hands over. */
    private void allowCaller(String permission) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.kiosk";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.uid = CALLER_UID;
        info.applicationInfo.sourceDir = "/data/app/com.example.kiosk/base.apk";
        info.signatures = new Signature[] {new Signature(new byte[] {0x0a, 0x1b})};
        shadowOf(agent.application().getPackageManager()).installPackage(info);
        shadowOf(agent.application().getPackageManager()).setPackagesForUid(CALLER_UID, info.packageName);
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class)
                .execute("add_allowed_app com.example.kiosk 0a1b " + permission));

        Intent bind = new Intent("net.quaritor.mobicontrol.service.START_UNIFIED_SERVICE");
        SotiUnifiedService service = Robolectric.buildService(SotiUnifiedService.class, bind).create().get();
        CountDownLatch injected = new CountDownLatch(1);
        InjectorAccess.getInjectorAsync(injector -> injected.countDown());
        assertTrue(injected.await(20, TimeUnit.SECONDS));
        shadowOf(agent.application()).setComponentNameAndServiceForBindService(
                new ComponentName(agent.application(), SotiUnifiedService.class), service.onBind(bind));
        shadowOf(agent.application()).setBindServiceCallsOnServiceConnectedDirectly(true);
        ShadowBinder.setCallingUid(CALLER_UID);
    }
}
