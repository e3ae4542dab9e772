package device.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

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
 * install_system_update on a Datalogic device whose agent carries the platform signature
 * (DatalogicModule): the file goes to Datalogic's upgrade service with the reset and force types
 * the options give (0 without them); without a file nothing is started and the command fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DatalogicSystemUpdateTest.PlatformSignedDatalogic.class)
public class DatalogicSystemUpdateTest {
    public static class PlatformSignedDatalogic extends EnterpriseApplication {
        @Override
        public void onCreate() {
            ShadowBuild.setManufacturer("Datalogic");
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

    /** The next start of Datalogic's upgrade service, null when none was asked for. */
    private Intent upgradeService() {
        Intent started;
        while ((started = shadowOf(agent.application()).getNextStartedService()) != null) {
            if (started.getComponent() != null && "com.datalogic.systemupdate".equals(started.getComponent().getPackageName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void theUpgradeServiceGetsTheFileWithTheResetAndForceTypes() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);

        assertEquals(ScriptResult.FAILED, scripts.execute("install_system_update"));
        assertEquals(ScriptResult.FAILED, scripts.execute("install_system_update -resetType 1"));
        assertNull(upgradeService());

        assertEquals(ScriptResult.OK, scripts.execute("install_system_update /sdcard/update.zip"));
        Intent plain = upgradeService();
        assertNotNull(plain);
        assertEquals("com.datalogic.systemupdate.SystemUpgradeService", plain.getComponent().getClassName());
        assertEquals("/sdcard/update.zip", plain.getStringExtra("path"));
        assertEquals(0, plain.getIntExtra("reset", -1));
        assertEquals(0, plain.getIntExtra("force_update", -1));

        assertEquals(ScriptResult.OK, scripts.execute("install_system_update /sdcard/update.zip -resetType 2 -forceUpdateType 1"));
        Intent forced = upgradeService();
        assertNotNull(forced);
        assertEquals(2, forced.getIntExtra("reset", -1));
        assertEquals(1, forced.getIntExtra("force_update", -1));
    }
}
