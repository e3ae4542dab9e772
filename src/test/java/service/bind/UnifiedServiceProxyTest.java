package service.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;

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
import net.quaritor.mobicontrol.notification.SotiStatusBarNotificationListenerService;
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

    @Test
    public void theKioskAppLaunchesItemsAndHandlesNotificationsThroughTheService() throws Exception {
        ComponentName main = new ComponentName("com.example.app", "com.example.app.Main");
        PackageInfo app = new PackageInfo();
        app.packageName = main.getPackageName();
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = main.getPackageName();
        app.applicationInfo.sourceDir = "/data/app/com.example.app/base.apk";
        shadowOf(agent.application().getPackageManager()).installPackage(app);
        shadowOf(agent.application().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(agent.application().getPackageManager()).addIntentFilterForActivity(main, launcher);
        allowCaller("SnapLockdown");
        Activity kiosk = Robolectric.buildActivity(Activity.class).setup().get();
        agent.get(UrlDispatcher.class).setActivity(kiosk);

        // a kiosk item the app shows is launched by the agent, by the item's scheme (the proxy that the app's
        // LockdownActionPolicy holds; the policy itself is kept for the first application it was asked for)
        UnifiedServiceProxy service = new UnifiedServiceProxy(agent.application());
        call(continuation -> service.performAction("launch://com.example.app", continuation));
        Intent started = shadowOf(kiosk).getNextStartedActivity();
        assertNotNull("the item's app was not launched", started);
        assertEquals(main, started.getComponent());

        // the status bar's notifications, read and cancelled through the agent's notification listener
        SotiStatusBarNotificationListenerService listener =
                Robolectric.setupService(SotiStatusBarNotificationListenerService.class);
        CountDownLatch injected = new CountDownLatch(1);
        InjectorAccess.getInjectorAsync(injector -> injected.countDown());
        assertTrue(injected.await(20, TimeUnit.SECONDS));
        listener.onListenerConnected();
        Notification mail = new Notification.Builder(agent.application(), "default")
                .setSmallIcon(android.R.drawable.ic_dialog_email).setContentTitle("New mail").build();
        shadowOf(listener).addActiveNotification("com.example.mail", 1, mail);
        shadowOf(listener).addActiveNotification("com.example.chat", 2, mail);

        List<StatusBarNotification> active = (List<StatusBarNotification>) call(service::getNotifications);
        assertEquals(2, active.size());
        StatusBarNotification chat = active.stream().filter(n -> "com.example.chat".equals(n.getPackageName()))
                .findFirst().orElseThrow(AssertionError::new);
        call(continuation -> service.cancelNotification(chat.getKey(), continuation));
        StatusBarNotification[] left = listener.getActiveNotifications();
        assertEquals(1, left.length);
        assertEquals("com.example.mail", left[0].getPackageName());
        listener.onDestroy();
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
