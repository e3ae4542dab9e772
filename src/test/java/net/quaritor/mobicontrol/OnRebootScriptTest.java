package net.quaritor.mobicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.storage2.PathProvider;
import net.quaritor.mobicontrol.start.AgentStart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * An on-reboot scheduled script (the server's "SchedSec" section, `apply schedulescripts`): after the
 * device boots, the boot broadcast runs the stored script, less its reset line, which would reboot
 * the device again at every boot.
 */
@RunWith(RobolectricTestRunner.class)
public class OnRebootScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void afterABootTheOnRebootScriptRunsWithoutItsReset() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        SettingsKey section = SettingsKey.of("SchedSec");
        settings.setValue(section.withGroup("SchedActionCount"), StorageValue.of(1));
        settings.setValue(section.withGroup("SchedAction").withIndex(0), StorageValue.of("0|onboot.txt|0,0|0|1"));
        File script = new File(agent.get(PathProvider.class).getScriptsDirectory() + "onboot.txt");
        script.getParentFile().mkdirs();
        Files.write(script.toPath(), "writeprivateprofstring BootCheck Ran yes\r\nreset\r\n".getBytes(StandardCharsets.UTF_8));

        Context context = agent.application();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        context.sendBroadcast(boot);
        ShadowLooper.idleMainLooper();
        Intent work = new Intent(context, BroadcastService.class).putExtra(BroadcastService.DATA_INTENT, boot);
        Robolectric.buildService(BroadcastService.class).create().get().onHandleWork(work);

        SettingsKey ran = SettingsKey.of("BootCheck").withGroup("Ran");
        File copy = new File(script.getPath() + ".onReboot.temp");
        for (int i = 0; i < 1000 && !("yes".equals(settings.getValue(ran).getString().orNull()) && !copy.exists()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("yes", settings.getValue(ran).getString().orNull());
        // the copy without the reset line is removed once it has run; the stored script stays
        assertFalse(copy.exists());
        assertTrue(script.exists());
    }
}
