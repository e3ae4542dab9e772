package app.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The setup file on an Android Enterprise device owner: at its start an agent that no server has configured yet
 * looks for an mcsetup.ini on the device's storage (EnrollmentManager at post-startup, SetupFileLoader's
 * search) and takes its settings. (Robolectric's plain device is detected as incompatible, where the file
 * is not read.) The start sends post-startup on the injector's thread before the injector is handed out,
 * so the settings are in place when agent.get returns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class SetupFileTest {
    private static final SettingsKey DEVICE_NAME = SettingsKey.of("Device", "DeviceName");

    @Rule
    public final AgentStart agent = new AgentStart();

    private static void write(File file, String text) throws IOException {
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String setup(String deviceName) {
        return "; written by the administrator\r\n[Connection]\r\nDeploySvr1=ds.example.invalid:5494\r\n"
                + "[Device]\r\nDeviceName=" + deviceName + "\r\n";
    }

    private String deviceName() {
        return agent.get(SettingsStorage.class).getValue(DEVICE_NAME).asString().or("");
    }

    @Test
    public void aSetupFileOnTheStorageConfiguresTheAgentAtItsNextStartOnce() throws Exception {
        assertFalse(agent.get(EnrollmentManager.class).isConfigured());
        shadowOf(agent.application()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File file = new File(Environment.getExternalStorageDirectory(), "Download/McSetup (2).ini");
        write(file, setup("Shelf 12"));

        agent.restart();
        assertTrue(agent.get(EnrollmentManager.class).isConfigured());
        assertEquals("Shelf 12", deviceName());

        // A configured agent keeps its settings: the file is not read again.
        write(file, setup("Shelf 13"));
        agent.restart();
        assertTrue(agent.get(EnrollmentManager.class).isConfigured());
        assertEquals("Shelf 12", deviceName());
    }

    @Test
    public void theSearchSkipsIgnoredFoldersAndTakesTheShallowestSetupFile() throws Exception {
        agent.get(EnrollmentManager.class);
        shadowOf(agent.application()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File root = Environment.getExternalStorageDirectory();
        // each line of the root's ignore file is a pattern of whole paths left out of the search
        write(new File(root, "mcSetupIgnorePaths.txt"), ".*/Old\n");
        write(new File(root, "Old/mcsetup.ini"), setup("from an ignored folder"));
        write(new File(root, "Setup/mcsetup(1).ini"), setup("not a setup file's name"));
        write(new File(root, "Setup/Site/MCSETUP.INI"), setup("the shallowest"));
        write(new File(root, "Setup/Site/Deeper/mcsetup.ini"), setup("one level deeper"));

        agent.restart();
        assertTrue(agent.get(EnrollmentManager.class).isConfigured());
        assertEquals("the shallowest", deviceName());
    }
}
