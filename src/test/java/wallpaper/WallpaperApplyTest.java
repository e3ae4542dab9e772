package wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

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
 * The wallpaper from the server on the plain device (API 24+: ProfileWallpaperModule): set_wallpaper
 * sets the home screen image from a file; with the device admin on, apply Wallpaper sets the home image the profile names and,
 * when the profile asks for a different lock screen, the lock screen image too.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperApplyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void setWallpaperAndApplyTheProfile() throws Exception {
        File home = image("home.png", Color.RED);
        File lock = image("lock.png", Color.BLUE);
        ScriptService scripts = agent.get(ScriptService.class);
        WallpaperManager wallpapers = WallpaperManager.getInstance(agent.application());

        assertEquals(ScriptResult.OK, scripts.execute("set_wallpaper " + home.getAbsolutePath()));
        // the platform call sets one image for the home and the lock screen
        Bitmap homeImage = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(homeImage);
        assertSame(homeImage, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK));

        // a profile applies once the user has turned the agent's device admin on
        agent.enableAdmin();

        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Wallpaper", "home"), StorageValue.of(home.getAbsolutePath()));
        settings.setValue(SettingsKey.of("Wallpaper", "lock"), StorageValue.of(lock.getAbsolutePath()));
        settings.setValue(SettingsKey.of("Wallpaper", "useDifferentLockScreenWallpaper"), StorageValue.of(true));
        assertEquals(ScriptResult.OK, scripts.execute("apply Wallpaper"));
        // the pipeline sets the profile's home image on both screens, then its own lock screen image
        for (int i = 0; i < 400 && (shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK) == homeImage
                || shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK) == shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // the profile's home image, then its own lock screen image
        assertNotSame(homeImage, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNotSame(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM), shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK));
        assertEquals(Boolean.TRUE, settings.getValue(SettingsKey.of("WallpaperProfile", "isWallpaperProfileInstalled")).asBoolean().orNull());
    }

    private File image(String name, int colour) throws Exception {
        File file = new File(agent.application().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
