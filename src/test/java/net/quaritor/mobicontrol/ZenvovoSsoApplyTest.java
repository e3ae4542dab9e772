package net.quaritor.mobicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.shareddevice.ZenvovoSettings;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * "apply SSO_ZENVOVO" on a fully managed device: while the Zenvovo authenticator app is not
 * installed the payload waits, and the shared device's configuration is left as it is; once the app
 * is installed (Android's package broadcast) the payload is applied and the shared device
 * reconfigures; "apply SSO_ZENVOVO wipe" clears it and wipes the shared device's sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class ZenvovoSsoApplyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theSsoPayloadWaitsForTheAuthenticatorApp() throws Exception {
        List<String> messages = new CopyOnWriteArrayList<>();
        MessageBus bus = agent.get(MessageBus.class);
        bus.subscribe("net.quaritor.mobicontrol.multiuser.configuration_changed", message -> messages.add("changed"));
        bus.subscribe("net.quaritor.mobicontrol.multiuser.shared_device_wipe", message -> messages.add("wipe"));
        ScriptService scripts = agent.get(ScriptService.class);
        ZenvovoSettings settings = agent.get(ZenvovoSettings.class);

        assertEquals(ScriptResult.OK, scripts.execute("apply SSO_ZENVOVO"));
        ShadowLooper.idleMainLooper();
        assertTrue(messages.isEmpty());
        assertTrue(settings.getSendReport());

        // the authenticator app is installed: Android's broadcast, as the receiver registered at start queues it
        PackageInfo app = new PackageInfo();
        app.packageName = "com.zenvovo.imda";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.sourceDir = "/data/app/com.zenvovo.imda/base.apk";
        shadowOf(agent.application().getPackageManager()).installPackage(app);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.zenvovo.imda"));
        Robolectric.buildService(BroadcastService.class).create().get().onHandleWork(
                new Intent(agent.application(), BroadcastService.class).putExtra(BroadcastService.DATA_INTENT, added));
        await(messages, List.of("changed"));
        assertFalse(settings.getSendReport());

        assertEquals(ScriptResult.OK, scripts.execute("apply SSO_ZENVOVO wipe"));
        await(messages, List.of("changed", "changed", "wipe"));
    }

    /** Waits (up to 20 s) until the messages are exactly the expected ones. */
    private static void await(List<String> messages, List<String> expected) throws InterruptedException {
        for (int i = 0; i < 1000 && !expected.equals(messages); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(expected, messages);
    }
}
