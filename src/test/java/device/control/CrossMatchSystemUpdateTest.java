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
import net.quaritor.mobicontrol.device.CrossMatchOtaSupportActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * install_system_update on a CrossMatch device whose agent carries the platform signature: the file
 * path goes to CrossMatchOtaSupportActivity, which hands it to the maker's OTA app; when that app
 * answers with a failure (5: battery too low), the failure comes back on the bus and the server
 * hears that the system update failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrossMatchSystemUpdateTest.PlatformSignedCrossMatch.class)
public class CrossMatchSystemUpdateTest {
    public static class PlatformSignedCrossMatch extends EnterpriseApplication {
        @Override
        public void onCreate() {
            ShadowBuild.setManufacturer("Cross Match Technologies Inc");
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
    public void theUpdateGoesToTheMakersAppOrTheServerHearsOfTheFailure() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> sent.add(((EventLogMessage) message.getExtras().get(DsNotificationMessage.KEY_MESSAGE)).getText()));

        assertEquals(ScriptResult.FAILED, scripts.execute("install_system_update"));
        assertEquals(ScriptResult.OK, scripts.execute("install_system_update /sdcard/update.zip"));
        Intent started = shadowOf(agent.application()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CrossMatchOtaSupportActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/sdcard/update.zip", started.getStringExtra("filePath"));

        CrossMatchOtaSupportActivity screen = Robolectric.buildActivity(CrossMatchOtaSupportActivity.class, started).create().get();
        Intent ota = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.crossmatch.android.ota", ota.getComponent().getPackageName());
        assertEquals("/sdcard/update.zip", ota.getStringExtra("com.crossmatch.android.ota.MESSAGE"));

        shadowOf(screen).receiveResult(ota, 5, null);
        assertTrue(screen.isFinishing());
        for (int i = 0; i < 1000 && !sent.contains("The system update failed"); i++) {
            Thread.sleep(20);
        }
        assertTrue(sent.toString(), sent.contains("The system update failed"));
    }
}
