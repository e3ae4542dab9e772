package commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.script.ScriptResult;
import app.script.ScriptService;

import com.google.inject.Injector;
import com.samsung.android.knox.EnterpriseDeviceManager;

import net.quaritor.mobicontrol.admin.DeviceAdminUserRemovable;
import net.quaritor.mobicontrol.knox.comm.KnoxRootCertificateRequestTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "__devadminremovable 0|1" on a Samsung Knox device (the registry's device admin module for Knox 3.3,
 * SamsungKnox30DeviceAdminModule): the server makes the agent's device admin one that the user can't
 * remove, and removable again, through Knox; any value but "0", or none, means removable.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAdminRemovableScriptTest {
    @Test
    public void theServerMakesTheAdminNotRemovableThroughKnox() {
        Injector knox = KnoxRootCertificateRequestTest.knoxInjector();
        ScriptService scripts = knox.getInstance(ScriptService.class);
        EnterpriseDeviceManager edm = knox.getInstance(EnterpriseDeviceManager.class);

        assertEquals(ScriptResult.OK, scripts.execute("__devadminremovable 0"));
        assertFalse(edm.getAdminRemovable());
        assertFalse(knox.getInstance(DeviceAdminUserRemovable.class).isAdminUserRemovable());

        assertEquals(ScriptResult.OK, scripts.execute("__devadminremovable false"));
        assertTrue(edm.getAdminRemovable());

        assertEquals(ScriptResult.OK, scripts.execute("__devadminremovable 0"));
        assertEquals(ScriptResult.OK, scripts.execute("__devadminremovable"));
        assertTrue(edm.getAdminRemovable());
    }
}
