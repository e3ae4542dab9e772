package workprofile2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.crossprofile.CrossProfileCommandTest;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.storage2.PathProvider;

import com.google.inject.Injector;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "afw_work_profile" on an Android 11 work profile (WorkProfileModule, the registry's choice there; the agent runs in
 * the profile). The profile's app control is still the plain device's, which refuses every launch block, so "disable"
 * is audited as failed and leaves the profile on; "enable" turns a profile stored as off back on (its refused
 * re-enables are skipped): the flag and the apps' list go and the server gets the device's information.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkProfileToggleScriptTest {
    @Test
    public void disableRefusedByTheAppControlLeavesTheProfileOn() throws Exception {
        Injector injector = CrossProfileCommandTest.workProfileInjector();
        ScriptService scripts = injector.getInstance(ScriptService.class);
        WorkProfileSettings settings = injector.getInstance(WorkProfileSettings.class);

        assertEquals(ScriptResult.OK, scripts.execute("afw_work_profile disable"));
        awaitAudit(injector, "FAILURE, Set work profile state, Disable work profile");
        assertFalse(settings.isDisabled());
        assertTrue(settings.getApps().isEmpty());

        assertEquals(ScriptResult.FAILED, scripts.execute("afw_work_profile"));
        assertEquals(ScriptResult.OK, scripts.execute("afw_work_profile pause"));
        awaitAudit(injector, "FAILURE, Set work profile state, Invalid parameter: pause");
    }

    @Test
    public void enableTurnsAProfileStoredAsOffBackOn() throws Exception {
        Injector injector = CrossProfileCommandTest.workProfileInjector();
        ScriptService scripts = injector.getInstance(ScriptService.class);
        WorkProfileSettings settings = injector.getInstance(WorkProfileSettings.class);
        settings.setDisabled(true);
        settings.setApps(List.of("com.example.one"));
        List<String> control = new CopyOnWriteArrayList<>();
        injector.getInstance(MessageBus.class).registerListener("net.quaritor.mobicontrol.service.Control",
                message -> control.add(message.getAction()));

        assertEquals(ScriptResult.OK, scripts.execute("afw_work_profile Enable"));
        awaitAudit(injector, "SUCCESS, Set work profile state, Work profile enabled");
        assertFalse(settings.isDisabled());
        assertTrue(settings.getApps().isEmpty());
        for (int i = 0; i < 1000 && !control.contains("SEND_DEVICEINFO"); i++) {
            Thread.sleep(20);
        }
        assertTrue(control.toString(), control.contains("SEND_DEVICEINFO"));
    }

    private static void awaitAudit(Injector injector, String entry) throws Exception {
        File log = new File(injector.getInstance(PathProvider.class).getAuditLogDirectory(), "audit.log");
        String text = "";
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            text = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
            if (text.contains(entry)) {
                return;
            }
        }
        throw new AssertionError("no \"" + entry + "\" in " + text);
    }
}
