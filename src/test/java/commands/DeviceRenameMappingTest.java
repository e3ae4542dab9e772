package commands;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import app.accounts.ConnectionSettings;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "devrename -mapping TEMPLATE": each $-delimited part of the template that names a resolver
 * (MODEL, MANUFACTURER) becomes the value that the rename file (its path under
 * DeviceRenameWithMapping/FilePath) gives the device's model or maker in that resolver's
 * section, matched without regard to case; the other parts stay as written. Without a template
 * the command fails and the name stays.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRenameMappingTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theTemplateIsResolvedThroughTheRenameFile() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        ConnectionSettings connection = agent.get(ConnectionSettings.class);
        File map = new File(agent.application().getFilesDir(), "rename.ini");
        Files.write(map.toPath(), ("[MODEL]\n"
                + "Pixel 7=Front desk\n"
                + Build.MODEL.toUpperCase(Locale.ROOT) + "=Lab\n"
                + "[MANUFACTURER]\n"
                + Build.MANUFACTURER + "=Acme\n").getBytes(StandardCharsets.UTF_8));
        agent.get(SettingsStorage.class).setValue(SettingsKey.of("DeviceRenameWithMapping", "FilePath"),
                StorageValue.of(map.getPath()));

        assertEquals(ScriptResult.OK, scripts.execute("devrename -mapping \"$MODEL$-$MANUFACTURER$ 2\""));
        assertEquals("Lab-Acme 2", connection.getDeviceName().orNull());

        assertEquals(ScriptResult.FAILED, scripts.execute("devrename -mapping"));
        assertEquals("Lab-Acme 2", connection.getDeviceName().orNull());
    }
}
