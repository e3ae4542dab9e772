package wedge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import app.script.ScriptResult;
import app.script.ScriptService;
import barcode.IntermecWedgeWrapper;
import net.quaritor.mobicontrol.EnterpriseApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * virtualwedge on a Honeywell device whose agent carries the platform signature
 * (VirtualWedgeScriptModule): "enable" turns the scanner's keyboard wedge on, any other word turns
 * it off, no argument fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VirtualWedgeScriptTest.PlatformSignedHoneywell.class)
public class VirtualWedgeScriptTest {
    public static class PlatformSignedHoneywell extends EnterpriseApplication {
        @Override
        public void onCreate() {
            ShadowBuild.setManufacturer("Honeywell");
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
    public void theWedgeIsTurnedOffAndOn() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        IntermecWedgeWrapper wedge = new IntermecWedgeWrapper();

        assertEquals(ScriptResult.OK, scripts.execute("virtualwedge off"));
        assertFalse(wedge.isWedgeEnabled());
        assertEquals(ScriptResult.OK, scripts.execute("virtualwedge ENABLE"));
        assertTrue(wedge.isWedgeEnabled());
        assertEquals(ScriptResult.FAILED, scripts.execute("virtualwedge"));
    }
}
