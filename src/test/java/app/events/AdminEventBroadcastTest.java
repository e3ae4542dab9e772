package app.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * When the user takes the agent's device admin away, the agent tells other apps with its event
 * broadcast (action EVENT, eventName deviceAdministratorDisabled).
 */
@RunWith(RobolectricTestRunner.class)
public class AdminEventBroadcastTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void disablingTheAdminIsBroadcast() throws Exception {
        agent.injector();
        Intent disabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED)
                .setComponent(new ComponentName(agent.application(), DeviceAdminAdapter.class));
        new DeviceAdminAdapter().onReceive(agent.application(), disabled);

        List<String> events = new ArrayList<>();
        for (int i = 0; i < 50 && events.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if ("net.quaritor.mobicontrol.action.EVENT".equals(intent.getAction())) {
                    events.add(intent.getStringExtra("eventName"));
                }
            }
            Thread.sleep(20);
        }
        assertEquals(List.of("deviceAdministratorDisabled"), events);
    }
}
