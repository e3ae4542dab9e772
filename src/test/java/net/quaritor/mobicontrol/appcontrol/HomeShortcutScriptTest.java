package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;

import app.script.ScriptResult;
import app.script.ScriptService;

import net.quaritor.mobicontrol.knox.comm.KnoxRootCertificateRequestTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "home_shortcut" on a Samsung MDM device (SamsungMdmV3LauncherControlModule, the registry's choice for a Knox
 * 3.3 device): the package's shortcut is added to the Samsung launcher's home screen through Knox and removed
 * again; removing one that is not there, or a command without a package or switch, fails.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeShortcutScriptTest {
    @Test
    public void theScriptAddsAndRemovesAHomeShortcutThroughKnox() {
        ScriptService scripts = KnoxRootCertificateRequestTest.knoxInjector().getInstance(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("home_shortcut /add -pkg com.example.app"));
        assertEquals(ScriptResult.OK, scripts.execute("home_shortcut /DEL -pkg com.example.app -home com.sec.android.app.launcher"));
        assertEquals(ScriptResult.FAILED, scripts.execute("home_shortcut /del -pkg com.example.app"));
        assertEquals(ScriptResult.FAILED, scripts.execute("home_shortcut /add"));
        assertEquals(ScriptResult.FAILED, scripts.execute("home_shortcut -pkg com.example.app"));
    }
}
