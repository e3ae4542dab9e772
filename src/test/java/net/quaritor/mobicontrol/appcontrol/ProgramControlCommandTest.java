package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.script.ScriptResult;
import app.script.ScriptService;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The "appcontrol" script command of the generic app-control module (the module an Android
 * Enterprise device gets while its own app-control modules wait): "-b" stores the server's program
 * control list through GenericProgramControlProcessor (this device has no launch control, so
 * applying it is reported as failed, but the list stays stored); other options and a missing
 * option fail and leave it. "-s" removes an empty list; a list with packages stays, since this
 * device can't roll them back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class ProgramControlCommandTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void appcontrolStoresTheProgramControlList() throws InterruptedException {
        ScriptService scripts = agent.get(ScriptService.class);
        ApplicationControlSettingsStorage storage = agent.get(ApplicationControlSettingsStorage.class);

        // "-s" with an empty block list: nothing to roll back, the stored list goes
        assertEquals(ScriptResult.OK, scripts.execute("appcontrol -b \"Mode=1;\""));
        assertTrue("the empty list is stored", waitFor(() -> storage.getMode().isPresent()));
        assertEquals(ScriptResult.OK, scripts.execute("appcontrol -s \"\""));
        assertTrue("the list is removed", waitFor(() -> !storage.getMode().isPresent()));

        assertEquals(ScriptResult.OK, scripts.execute("appcontrol -b \"Mode=1;PRC0=com.example.blocked;\""));
        // the mode and the packages are stored one after the other
        assertTrue("the list is stored", waitFor(() -> storage.getMode().isPresent()
                && !storage.getApplicationList().getPackageNames().isEmpty()));
        assertTrue(storage.getApplicationList().isSameMode(ProgramControlMode.BLACKLIST));
        assertEquals(Collections.singletonList("com.example.blocked"), storage.getApplicationList().getPackageNames());

        assertEquals(ScriptResult.FAILED, scripts.execute("appcontrol -w Mode=2;"));
        assertEquals(ScriptResult.FAILED, scripts.execute("appcontrol"));
        assertEquals(Collections.singletonList("com.example.blocked"), storage.getApplicationList().getPackageNames());

        // "-s" with listed packages: this device can't let them launch again, so the list stays
        assertEquals(ScriptResult.OK, scripts.execute("appcontrol -s \"\""));
        agent.awaitPipeline(); // the removal's payload, queued by the script, has run
        assertEquals(Collections.singletonList("com.example.blocked"), storage.getApplicationList().getPackageNames());
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return false;
    }
}
