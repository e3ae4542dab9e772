package commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.UserHandle;

import com.android.internal.widget.LockPatternUtils;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.EnterpriseApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * lockscreen on a device whose agent carries the platform signature: "disable" turns the lock screen
 * off for the user, "enable" on again; another word or none fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LockScreenScriptTest.PlatformSigned.class)
public class LockScreenScriptTest {
    public static class PlatformSigned extends EnterpriseApplication {
        @Override
        public void onCreate() {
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
    public void theServerTurnsTheLockScreenOffAndOn() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        LockPatternUtils lockSettings = new LockPatternUtils(agent.application());

        assertEquals(ScriptResult.OK, scripts.execute("lockscreen disable"));
        assertTrue(lockSettings.isLockScreenDisabled(UserHandle.myUserId()));
        assertEquals(ScriptResult.OK, scripts.execute("lockscreen enable"));
        assertFalse(lockSettings.isLockScreenDisabled(UserHandle.myUserId()));
        assertEquals(ScriptResult.FAILED, scripts.execute("lockscreen off"));
        assertEquals(ScriptResult.FAILED, scripts.execute("lockscreen"));
    }
}
