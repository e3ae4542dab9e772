package device.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.provider.Settings;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.EnterpriseApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * casio_wifi_settings on a Casio device whose agent carries the platform signature: "1" blocks the
 * Wi-Fi settings (the maker's mdmwifi_on secure setting off), another value allows them again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CasioWifiSettingsTest.PlatformSignedCasio.class)
public class CasioWifiSettingsTest {
    public static class PlatformSignedCasio extends EnterpriseApplication {
        @Override
        public void onCreate() {
            ShadowBuild.setManufacturer("CASIO COMPUTER CO., LTD.");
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
    public void theServerBlocksAndAllowsTheWifiSettings() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("casio_wifi_settings 1"));
        assertEquals(0, Settings.Secure.getInt(agent.application().getContentResolver(), "mdmwifi_on"));
        assertEquals(ScriptResult.OK, scripts.execute("casio_wifi_settings 0"));
        assertEquals(1, Settings.Secure.getInt(agent.application().getContentResolver(), "mdmwifi_on"));
        assertEquals(ScriptResult.FAILED, scripts.execute("casio_wifi_settings"));
    }
}
