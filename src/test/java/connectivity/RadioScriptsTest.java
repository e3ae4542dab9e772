package connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.tethering.AllTetheringRestrictionTest;
import app.script.ScriptResult;
import app.script.ScriptService;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * "setmobiledata" and "airplanemode" on the platform-signed agent (SetMobileDataModule with the telephony
 * mobile data controller, device.control.AirplaneModeModule): mobile data follows "1"/"0" through the
 * telephony manager, airplane mode through the connectivity manager; airplane mode without a value fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllTetheringRestrictionTest.PlatformSignedAgent.class)
public class RadioScriptsTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void mobileDataAndAirplaneModeFollowTheScript() {
        ScriptService scripts = agent.get(ScriptService.class);
        Context context = agent.application();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        assertEquals(ScriptResult.OK, scripts.execute("setmobiledata 1"));
        assertTrue(telephony.isDataEnabled());
        assertEquals(ScriptResult.OK, scripts.execute("setmobiledata 0"));
        assertFalse(telephony.isDataEnabled());

        assertEquals(ScriptResult.OK, scripts.execute("airplanemode 1"));
        assertEquals(1, Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
        assertEquals(ScriptResult.OK, scripts.execute("airplanemode 0"));
        assertEquals(0, Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1));
        assertEquals(ScriptResult.FAILED, scripts.execute("airplanemode"));
    }
}
