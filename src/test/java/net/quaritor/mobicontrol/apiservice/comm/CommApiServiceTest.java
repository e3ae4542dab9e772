package net.quaritor.mobicontrol.apiservice.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.accounts.ConnectionSettings;
import app.script.ScriptResult;
import app.script.ScriptService;

import comm.messages.LogEventType;
import comm.messages.NotifyMessage;
import comm.messages.NotifyType;

import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;

/**
 * The comm API forwards a command to the server only for a caller signed with one of the validator's
 * certificates: an app that the server allowed for CommApi, signed otherwise, binds the service on a
 * connected, enrolled device (where a forwarded document notification would go out) and is refused;
 * nothing reaches the server. On a device owner, whose start binds the ApplicationManager the
 * service reads the caller's packages through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class CommApiServiceTest {
    private static final int CALLER_UID = 10131;

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anAllowedAppNotSignedByTheValidatorIsRefused() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.hub";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.uid = CALLER_UID;
        info.applicationInfo.sourceDir = "/data/app/com.example.hub/base.apk";
        info.signatures = new Signature[] {new Signature(new byte[] {0x0a, 0x1b, 0x2c, 0x3d})};
        shadowOf(agent.application().getPackageManager()).installPackage(info);
        shadowOf(agent.application().getPackageManager()).setPackagesForUid(CALLER_UID, info.packageName);
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("add_allowed_app com.example.hub 0a1b2c3d CommApi"));

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> control = ServerCheckInTest.connect(agent, server);
            agent.get(ConnectionSettings.class).setDeviceId("device-31");

            // the caller binds the service that the manifest exports, by its name
            Intent bind = new Intent().setComponent(new ComponentName(agent.application(), CommApiService.class));
            List<ResolveInfo> found = agent.application().getPackageManager().queryIntentServices(bind, 0);
            assertEquals(1, found.size());
            assertTrue(found.get(0).serviceInfo.exported);
            CommApiService service = Robolectric.buildService(CommApiService.class, bind).create().get();
            CommApiServiceInterface api = CommApiServiceInterface.Stub.asInterface(service.onBind(bind));
            // the service's members are injected on the injector's one thread, after onCreate
            CountDownLatch injected = new CountDownLatch(1);
            InjectorAccess.getInjectorAsync(injector -> injected.countDown());
            assertTrue(injected.await(20, TimeUnit.SECONDS));

            ShadowBinder.setCallingUid(CALLER_UID);
            assertFalse(api.executeCommand(NotifyType.HUB_DOCUMENTS_DATA_NOTIFY.toInt(), "doc-1"));

            // sends are written before they return: the next notification is the script's, no document one before it
            assertEquals(ScriptResult.OK, scripts.execute("senddsmessage Marker done"));
            NotifyMessage notify;
            do {
                notify = server.receive(32, new NotifyMessage(null, null, LogEventType.CUSTOM_MESSAGE));
                assertNotEquals(NotifyType.HUB_DOCUMENTS_DATA_NOTIFY, notify.getType());
            } while (notify.getType() != NotifyType.INTEGRATED_APPLICATION_SNAPSHOT);
            assertEquals("done", notify.getDestination().getString("Marker"));
            control.destroy();
        }
    }
}
