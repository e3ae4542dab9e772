package featurecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Set;

import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.FeatureStateListener;
import app.featurecontrol.PolicyStep;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.tethering.AllTetheringRestrictionTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * DisableAirplaneMode on a plain device whose agent is platform-signed ("airplane": device.control.AirplaneModeModule's
 * DisableAirplaneModeFeature): applied, airplane mode is turned off, and when the user turns it on again the agent's
 * receiver of the airplane mode broadcast turns it off; lifted, the user's airplane mode stays. The feature set is
 * walked as the feature control policy walks it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllTetheringRestrictionTest.PlatformSignedAgent.class)
public class DisableAirplaneModeReceiverTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theUsersAirplaneModeIsTurnedOffWhileDisabled() {
        ScriptService scripts = agent.get(ScriptService.class);
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        Set<PolicyStep> featureSet = agent.injector().getInstance(
                Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class));
        shadowOf(Looper.getMainLooper()).idle();
        userSetsAirplaneMode(true);

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature DisableAirplaneMode 1"));
        featureSet.forEach(features::refreshFeature);
        assertFalse(airplaneModeOn());
        userSetsAirplaneMode(true);
        assertFalse(airplaneModeOn());

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature DisableAirplaneMode 0"));
        featureSet.forEach(features::refreshFeature);
        userSetsAirplaneMode(true);
        assertTrue(airplaneModeOn());
    }

    /** As the system's settings screen does: the global setting, then the broadcast. */
    private void userSetsAirplaneMode(boolean on) {
        Context context = agent.application();
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
        context.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", on));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean airplaneModeOn() {
        return Settings.Global.getInt(agent.application().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }
}
