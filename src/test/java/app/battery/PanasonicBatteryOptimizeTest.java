package app.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.List;
import java.util.stream.Collectors;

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
 * A Panasonic device owner: "batteryoptimize" (PanasonicElvoNiaModule) asks the maker's system by broadcast to add a
 * package to the doze allow list or remove it, and asks nothing when the package is already where it is asked to be.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class PanasonicBatteryOptimizeTest {
    private static final String SET_DOZE_WHITELIST = "panasonic.intent.action.SET_DOZE_WHITELIST";

    @Rule
    public final AgentStart agent = new AgentStart();

    /** The doze allow list requests the agent has broadcast, as "ACTION PACKAGE". */
    private List<String> requests() {
        return shadowOf(agent.application()).getBroadcastIntents().stream()
                .filter(intent -> SET_DOZE_WHITELIST.equals(intent.getAction()))
                .map(intent -> intent.getStringExtra("DOZE_TARGET_ACTION") + " " + intent.getStringExtra("DOZE_TARGET_PKG"))
                .collect(Collectors.toList());
    }

    @Test
    public void batteryOptimizeAsksTheMakersSystem() {
        ShadowBuild.setManufacturer("Panasonic");
        ScriptService scripts = agent.get(ScriptService.class);
        PowerManager power = (PowerManager) agent.application().getSystemService(Context.POWER_SERVICE);
        shadowOf(agent.application()).clearBroadcastIntents();

        assertEquals(ScriptResult.OK, scripts.execute("batteryoptimize disable com.example.app"));
        assertEquals(List.of("DOZE_ADD com.example.app"), requests());
        // The maker's system has put it on the list: asked again, the agent asks nothing more.
        shadowOf(power).setIgnoringBatteryOptimizations("com.example.app", true);
        assertEquals(ScriptResult.OK, scripts.execute("batteryoptimize disable com.example.app"));
        assertEquals(ScriptResult.OK, scripts.execute("batteryoptimize allow com.example.app"));
        assertEquals(List.of("DOZE_ADD com.example.app", "DOZE_REMOVE com.example.app"), requests());
    }
}
