package device.sysupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * install_system_update on a fully managed Chainway device: with the battery at 30 % or more the
 * update file is handed to the system updater in the settings app; below that, or for a file that
 * is not there, nothing is sent and the command fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChainwaySystemUpdateTest.ChainwayDevice.class)
public class ChainwaySystemUpdateTest {
    public static class ChainwayDevice extends AfwDeviceOwnerApplication {
        @Override
        protected void prepareDevice() {
            ShadowBuild.setManufacturer("Chainway");
            super.prepareDevice();
        }
    }

    @Rule
    public final AgentStart agent = new AgentStart();

    private void battery(int level) {
        agent.application().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4000));
    }

    private List<Intent> updates() {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(agent.application()).getBroadcastIntents()) {
            if ("com.chengwei.UPDATE_SYSTEM".equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    @Test
    public void theUpdateFileGoesToTheSystemUpdaterWhenTheBatteryAllows() throws Exception {
        File update = new File(agent.application().getFilesDir(), "update.zip");
        assertTrue(update.createNewFile());
        ScriptService scripts = agent.get(ScriptService.class);

        battery(29);
        assertEquals(ScriptResult.FAILED, scripts.execute("install_system_update " + update.getPath()));
        assertTrue(updates().isEmpty());

        battery(30);
        assertEquals(ScriptResult.FAILED, scripts.execute("install_system_update " + update.getPath() + ".missing"));
        assertTrue(updates().isEmpty());
        assertEquals(ScriptResult.OK, scripts.execute("install_system_update " + update.getPath()));
        List<Intent> sent = updates();
        assertEquals(1, sent.size());
        assertEquals("com.android.settings", sent.get(0).getPackage());
        assertEquals(update.getPath(), sent.get(0).getStringExtra("path"));
    }
}
