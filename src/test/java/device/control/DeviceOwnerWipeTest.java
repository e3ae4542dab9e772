package device.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.os.Process;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import ds.message.DsNotificationMessage;
import ds.message.EventLogMessage;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * The server's wipe on an Android Enterprise device owner (API 34+: AfwWipeManagerModule's
 * DeviceWipeHandler): "reset /e /p" tells the server that the wipe command came, lifts the factory
 * reset restriction and wipes the device through the device policy, with the external storage
 * ("/e") and the factory reset protection data ("/p").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class, shadows = WipeFlagsShadow.class)
public class DeviceOwnerWipeTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void resetWipesWithTheExternalStorageAndProtectionData() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        DevicePolicyManager dpm = agent.application().getSystemService(DevicePolicyManager.class);
        UserManager users = agent.application().getSystemService(UserManager.class);
        shadowOf(users).setUserRestriction(Process.myUserHandle(), UserManager.DISALLOW_FACTORY_RESET, true);
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> sent.add(((EventLogMessage) message.getExtras().get(DsNotificationMessage.KEY_MESSAGE)).getText()));

        assertEquals(ScriptResult.OK_NEEDS_RESTART, scripts.execute("reset /e /p -delay 0"));
        WipeFlagsShadow wipes = Shadow.extract(dpm);
        // the wipe runs on the agent's scheduled executor, then on the pipeline
        for (int i = 0; i < 400 && (wipes.wipeFlags == -1 || !sent.contains("Wipe command received")); i++) {
            Thread.sleep(50);
        }
        assertTrue(sent.toString(), sent.contains("Wipe command received"));
        assertEquals(DevicePolicyManager.WIPE_EXTERNAL_STORAGE | DevicePolicyManager.WIPE_RESET_PROTECTION_DATA, wipes.wipeFlags);
        assertFalse(users.hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET));
    }
}
