package device.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import ds.message.DsNotificationMessage;
import ds.message.EventLogMessage;
import net.quaritor.mobicontrol.EnterpriseApplication;
import net.quaritor.mobicontrol.device.StartPanasonicOTAActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * install_system_update on a Panasonic FZ-X1 whose agent carries the platform signature: a file
 * path opens the maker's update screen through StartPanasonicOTAActivity; "-o" with a file that is
 * not there fails and tells the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PanasonicSystemUpdateTest.PlatformSignedPanasonic.class)
public class PanasonicSystemUpdateTest {
    public static class PlatformSignedPanasonic extends EnterpriseApplication {
        @Override
        public void onCreate() {
            ShadowBuild.setManufacturer("Panasonic");
            ShadowBuild.setModel("FZ-X1");
            Signature platformKey = new Signature("0a0b0c0d");
            PackageInfo platform = new PackageInfo();
            platform.packageName = "android";
            platform.signatures = new Signature[] {platformKey};
            shadowOf(getPackageManager()).installPackage(platform);
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                    new Signature[] {platformKey};
            super.onCreate();
        }
    }

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theUpdateScreenOpensOrTheServerHearsOfTheFailure() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> sent.add(((EventLogMessage) message.getExtras().get(DsNotificationMessage.KEY_MESSAGE)).getText()));

        assertEquals(ScriptResult.OK, scripts.execute("install_system_update /sdcard/update.zip"));
        Intent started = shadowOf(agent.application()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(StartPanasonicOTAActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/sdcard/update.zip", started.getStringExtra("update_file_key"));

        assertEquals(ScriptResult.FAILED, scripts.execute("install_system_update -o /sdcard/none.zip"));
        for (int i = 0; i < 1000 && !sent.contains("The system update failed"); i++) {
            Thread.sleep(20);
        }
        assertTrue(sent.toString(), sent.contains("The system update failed"));
    }
}
