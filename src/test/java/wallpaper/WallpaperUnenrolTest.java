package wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * The server unenrols ("__agentwipe") a device whose wallpaper a profile set (apply Wallpaper): the
 * wallpaper section's agent-wipe listener clears the wallpaper and then the section and its
 * profile-installed mark.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClearableWallpaperShadow.class)
public class WallpaperUnenrolTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anUnenrolledAgentTakesTheProfilesWallpaperOff() throws Exception {
        agent.enableAdmin();

        File home = new File(agent.application().getFilesDir(), "home.png");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(home)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Wallpaper", "home"), StorageValue.of(home.getAbsolutePath()));
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("apply Wallpaper"));
        WallpaperManager wallpapers = WallpaperManager.getInstance(agent.application());
        ServerCheckInTest.await(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        Bitmap profileImage = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(profileImage);

        assertEquals(ScriptResult.OK, scripts.execute("__agentwipe"));
        // Android starts the control service with the command the agent sent it.
        ServiceController<AndroidMobiControlService> service = Robolectric.buildService(AndroidMobiControlService.class,
                ServerCheckInTest.nextServiceCommand(agent, "UNENROLL_AGENT")).create().startCommand(0, 1);

        ClearableWallpaperShadow device = Shadow.extract(wallpapers);
        ServerCheckInTest.await(() -> device.clears == 1 && !settings.getValue(SettingsKey.of("Wallpaper", "home")).getString().isPresent()
                && !settings.getValue(SettingsKey.of("WallpaperProfile", "isWallpaperProfileInstalled")).getString().isPresent());
        service.destroy();
    }
}
