package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;

import app.script.ScriptResult;
import app.script.ScriptService;

import net.quaritor.mobicontrol.knox.comm.KnoxRootCertificateRequestTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "never_block_list" on a Samsung MDM device (the managed app-control module that the registry chooses for a Knox
 * 3.3 device): "add PKG" puts the package on the user's never-block list, which application run control never
 * blocks, and "clear" empties it; no sub-command, another one or add without a package fails.
 */
@RunWith(RobolectricTestRunner.class)
public class NeverBlockListScriptTest {
    @Test
    public void theScriptAddsToAndClearsTheNeverBlockList() {
        Injector injector = KnoxRootCertificateRequestTest.knoxInjector();
        ScriptService scripts = injector.getInstance(ScriptService.class);
        NeverBlockListManager neverBlock = injector.getInstance(NeverBlockListManager.class);

        assertEquals(ScriptResult.OK, scripts.execute("never_block_list ADD com.example.app"));
        assertTrue(neverBlock.getNeverBlockList().contains("com.example.app"));

        assertEquals(ScriptResult.FAILED, scripts.execute("never_block_list add"));
        assertEquals(ScriptResult.FAILED, scripts.execute("never_block_list remove com.example.app"));
        assertEquals(ScriptResult.FAILED, scripts.execute("never_block_list"));
        assertTrue(neverBlock.getNeverBlockList().contains("com.example.app"));

        assertEquals(ScriptResult.OK, scripts.execute("never_block_list clear"));
        assertFalse(neverBlock.getNeverBlockList().contains("com.example.app"));
    }
}
