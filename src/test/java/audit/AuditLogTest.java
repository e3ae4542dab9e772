package audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.function.Predicate;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.storage2.PathProvider;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The audit log of the started program: package events on the message bus become entries of
 * the audit log file; the server stores the audit settings and sends setauditlogsettings, the
 * change is itself audited, and the settings decide which events the file gets.
 */
@RunWith(RobolectricTestRunner.class)
public class AuditLogTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private static final SettingsKey SECTION = SettingsKey.forSection("auditLogging");

    @Test
    public void packageEventsAreAuditedAsTheSettingsAllow() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        MessageBus bus = agent.get(MessageBus.class);
        AuditLoggerConfig config = agent.get(AuditLoggerConfig.class);
        ScriptService scripts = agent.get(ScriptService.class);
        AuditSink sink = agent.get(AuditSink.class);
        File log = new File(agent.get(PathProvider.class).getAuditLogDirectory(), "audit.log");

        // a package broadcast on the bus becomes an application management entry
        bus.sendMessage(packageMessage("net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED", "com.example.app"));
        String text = waitFor(log, "com.example.app package installed");
        // (the start itself audits the admin mode state: off)
        String entries = text.replaceAll("[^\r\n]*, SUCCESS, Set admin mode state, Admin mode off\r\n", "");
        assertTrue(text, entries.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\dZ, SUCCESS, Application management, com.example.app package installed\r\n"));
        bus.sendMessage(packageMessage("net.quaritor.mobicontrol.PACKAGE_INSTALLATION_FAILED", "  "));

        // logging off: the change is a critical event and written all the same, others are not
        settings.setValue(SECTION.withGroup("Enabled"), StorageValue.of(false));
        assertEquals(ScriptResult.OK, scripts.execute("setauditlogsettings"));
        waitFor(log, "AuditLoggingEnabled=false");
        bus.sendMessage(packageMessage("net.quaritor.mobicontrol.PACKAGE_INSTALLATION_FAILED", "com.example.off"));
        sink.log(new AuditEvent(new Date(), AuditEventType.HTTPS_VALIDATION, AuditOutcome.FAILURE, "bad chain"));
        text = waitFor(log, "bad chain");
        assertFalse(text.contains("com.example.off"));
        assertFalse(text.contains("installation failed"));

        // on again, application events at level 0 (failures only); undefined outcomes pass
        settings.setValue(SECTION.withGroup("Enabled"), StorageValue.of(true));
        settings.setValue(SECTION.withGroup("ApplicationEventsFilter"), StorageValue.of(0));
        assertEquals(ScriptResult.OK, scripts.execute("setauditlogsettings"));
        waitFor(log, "AuditLoggingEnabled=true");
        bus.sendMessage(packageMessage("Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED", "com.example.gone"));
        bus.sendMessage(packageMessage("net.quaritor.mobicontrol.PACKAGE_INSTALLATION_FAILED", "com.example.bad"));
        sink.log(new AuditEvent(new Date(), AuditEventType.APPLICATION_MANAGEMENT, AuditOutcome.UNDEFINED, "app unknown"));
        waitFor(log, "app unknown");
        text = waitFor(log, "com.example.bad package installation failed");
        assertFalse(text.contains("com.example.gone"));

        // an update that changes nothing writes no entry
        int changes = text.split("Audit log configuration change", -1).length;
        config.update();
        sink.log(new AuditEvent(new Date(), AuditEventType.HTTPS_VALIDATION, AuditOutcome.SUCCESS, "marker"));
        text = waitFor(log, "marker");
        assertEquals(changes, text.split("Audit log configuration change", -1).length);
    }

    /**
     * The server's maximum size of the audit log (MaxLogSizeMb, applied by setauditlogsettings):
     * once the file grows past it, only its newer half is kept and entries go on being written.
     */
    @Test
    public void theLogIsCutToItsNewerHalfAtTheServersMaximumSize() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        ScriptService scripts = agent.get(ScriptService.class);
        AuditSink sink = agent.get(AuditSink.class);
        File log = new File(agent.get(PathProvider.class).getAuditLogDirectory(), "audit.log");

        settings.setValue(SECTION.withGroup("MaxLogSizeMb"), StorageValue.of(1));
        assertEquals(ScriptResult.OK, scripts.execute("setauditlogsettings"));
        waitFor(log, "AuditLogMaxFileSizeMb=1");

        // eleven entries of 100,000 characters each, one after the other: 1.1 MB, past 1 MiB
        String filler = new String(new char[100_000]).replace('\0', 'x');
        for (int i = 1; i <= 11; i++) {
            sink.log(new AuditEvent(new Date(), AuditEventType.HTTPS_VALIDATION, AuditOutcome.SUCCESS, "entry-" + i + " " + filler));
            waitFor(log, "entry-" + i + " ");
        }
        String text = waitFor(log, kept -> kept.contains("entry-11 ") && !kept.contains("entry-1 "));
        // the newer half: entries 7 to 11 (500 KB) whole, the rest of the half from entry 6's end
        assertTrue(log.length() < 1024 * 1024);
        assertTrue(text.contains("entry-7 "));
        assertFalse(text.contains("entry-6 "));

        sink.log(new AuditEvent(new Date(), AuditEventType.HTTPS_VALIDATION, AuditOutcome.SUCCESS, "after the cut"));
        text = waitFor(log, "after the cut");
        assertTrue(text.contains("entry-11 "));
    }

    private static Message2 packageMessage(String destination, String packageName) {
        MessageBundle extras = new MessageBundle();
        extras.putString("package_name", packageName);
        return Message2.create(destination, extras);
    }

    private static String waitFor(File file, String part) throws Exception {
        return waitFor(file, text -> text.contains(part));
    }

    private static String waitFor(File file, Predicate<String> done) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        String text = "";
        while (System.currentTimeMillis() < end) {
            try {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (done.test(text)) {
                    return text;
                }
            } catch (java.nio.file.NoSuchFileException notYetOrBeingReplaced) {
                // the writer's cut deletes the file and renames the kept half into its place
            }
            Thread.sleep(20);
        }
        throw new AssertionError("not there yet in " + (text.length() > 300 ? text.substring(text.length() - 300) : text));
    }
}
