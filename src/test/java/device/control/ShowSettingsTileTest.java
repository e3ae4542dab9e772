package device.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.util.List;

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
 * show_settings_tile on a Garmin device whose agent carries the platform signature: the maker's settings app hears whether its backup and
 * reset or system update tile is shown; another tile name or value fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowSettingsTileTest.Garmin.class)
public class ShowSettingsTileTest {
    public static class Garmin extends EnterpriseApplication {
        @Override
        public void onCreate() {
            ShadowBuild.setManufacturer("Garmin");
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
    public void theServerShowsAndHidesTheMakersSettingsTiles() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("show_settings_tile backup_reset 0"));
        assertEquals(ScriptResult.OK, scripts.execute("show_settings_tile SYSTEM_UPDATE 1"));
        List<Intent> sent = shadowOf(agent.application()).getBroadcastIntents();
        Intent backup = sent.get(sent.size() - 2);
        Intent update = sent.get(sent.size() - 1);
        assertEquals("com.garmin.android.intent.action.SHOW_BACKUP_AND_RESET", backup.getAction());
        assertFalse(backup.getBooleanExtra("VISIBLE", true));
        assertEquals("com.garmin.android.intent.action.SHOW_SYSTEM_UPDATES", update.getAction());
        assertTrue(update.getBooleanExtra("VISIBLE", false));

        assertEquals(ScriptResult.FAILED, scripts.execute("show_settings_tile wifi 1"));
        assertEquals(ScriptResult.FAILED, scripts.execute("show_settings_tile backup_reset 2"));
    }
}
