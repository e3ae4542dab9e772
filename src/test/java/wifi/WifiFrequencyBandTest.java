package wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import java.util.List;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * set_wifi_frequency_band on a Panasonic FZ-A3 that the agent manages as Android Enterprise device
 * owner (WifiFrequencyBandModule): band 1 masks the other band's channels through the maker's
 * channel mask broadcasts and is stored; a band out of 0..2 fails and changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WifiFrequencyBandTest.PanasonicDeviceOwner.class)
public class WifiFrequencyBandTest {
    public static class PanasonicDeviceOwner extends AfwDeviceOwnerApplication {
        @Override
        protected void prepareDevice() {
            ShadowBuild.setManufacturer("Panasonic");
            ShadowBuild.setModel("FZ-A3");
            super.prepareDevice();
        }
    }

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theBandIsMaskedAndStored() {
        ScriptService scripts = agent.get(ScriptService.class);
        SettingsKey band = SettingsKey.of("WifiFrequency", "Band");

        assertEquals(ScriptResult.OK, scripts.execute("set_wifi_frequency_band 1"));
        List<Intent> sent = shadowOf(agent.application()).getBroadcastIntents();
        List<Intent> masks = sent.stream()
                .filter(i -> PanasonicChannelMaskController.ACTION_CHANNEL_MASK_CONFIG.equals(i.getAction())).toList();
        assertEquals(2, masks.size());
        String bandExtra = "com.panasonic.toughpad.android.wifi.api.EXTRA_WIFI_CHANNEL_MASK_BAND_VALUE";
        String maskExtra = "com.panasonic.toughpad.android.wifi.api.EXTRA_WIFI_CHANNEL_MASK_VALUE";
        assertEquals(1, masks.get(0).getIntExtra(bandExtra, -1));
        assertEquals(0, masks.get(0).getIntExtra(maskExtra, -1));
        assertEquals(0, masks.get(1).getIntExtra(bandExtra, -1));
        assertEquals(16383, masks.get(1).getIntExtra(maskExtra, -1));
        assertEquals("1", agent.get(SettingsStorage.class).getValue(band).asString().orNull());

        assertEquals(ScriptResult.FAILED, scripts.execute("set_wifi_frequency_band 3"));
        assertEquals(ScriptResult.FAILED, scripts.execute("set_wifi_frequency_band"));
        assertEquals("1", agent.get(SettingsStorage.class).getValue(band).asString().orNull());
    }
}
