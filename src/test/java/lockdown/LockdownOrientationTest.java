package lockdown;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

import app.script.ScriptResult;
import app.script.ScriptService;

/**
 * The kiosk's screen orientation is set by the server's lockdownorientation script command: the
 * value is stored in the lockdown settings and the kiosk screen is told through a local broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class LockdownOrientationTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void lockdownOrientationIsStoredAndAnnounced() {
        ScriptService scripts = agent.get(ScriptService.class);
        LockdownSettingsStore settings = agent.get(LockdownSettingsStore.class);
        AtomicInteger announced = new AtomicInteger();
        LocalBroadcastManager.getInstance(agent.application()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.incrementAndGet();
            }
        }, new IntentFilter("change.lockdown.orientation"));

        assertEquals("unspecified", settings.getOrientation());
        assertEquals(ScriptResult.OK, scripts.execute("lockdownorientation landscape"));
        ShadowLooper.idleMainLooper();
        assertEquals("landscape", settings.getOrientation());
        assertEquals(1, announced.get());

        // a command without exactly one argument stores and announces nothing, yet reports OK
        assertEquals(ScriptResult.OK, scripts.execute("lockdownorientation"));
        assertEquals(ScriptResult.OK, scripts.execute("lockdownorientation portrait reverse"));
        ShadowLooper.idleMainLooper();
        assertEquals("landscape", settings.getOrientation());
        assertEquals(1, announced.get());
    }
}
