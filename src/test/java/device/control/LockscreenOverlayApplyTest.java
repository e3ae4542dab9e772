package device.control;

import static org.junit.Assert.assertEquals;
import static net.quaritor.mobicontrol.ServerCheckInTest.await;

import com.google.inject.Injector;
import com.samsung.android.knox.lockscreen.LockscreenOverlay;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.knox.comm.KnoxRootCertificateRequestTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The lock-screen overlay on a Samsung MDM 5.7 device (LockscreenOverlayModule, the registry's modules for
 * it as KnoxRootCertificateRequestTest.knoxInjector builds them): "apply LockscreenOverlay" gives Knox's
 * overlay the stored emergency phone, wallpaper and enterprise info; "wipe" resets it all. The Knox
 * stand-in refuses to configure, so its overlay is shadowed as one that may.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockscreenOverlayApplyTest.OverlayShadow.class,
        instrumentedPackages = "com.samsung.android.knox.lockscreen")
public class LockscreenOverlayApplyTest {

    /** Knox's overlay with the administrator allowed to customise the lock screen: the calls it gets, in order. */
    @Implements(LockscreenOverlay.class)
    public static class OverlayShadow {
        final List<String> calls = new CopyOnWriteArrayList<>();

        @Implementation
        protected boolean canConfigure() {
            return true;
        }

        @Implementation
        protected int configure(String name, String logoPath, String address, String phone) {
            calls.add("configure " + name + "," + logoPath + "," + address + "," + phone);
            return 0;
        }

        @Implementation
        protected int setEmergencyPhoneInfo(LockscreenOverlay.LSOEmergencyPhoneInfo info) {
            calls.add("emergency " + info.phoneNumber + "," + info.text + "," + info.icon + ","
                    + info.topPosition + "," + info.bottomPosition + "," + info.gravity);
            return 0;
        }

        @Implementation
        protected int setWallpaper(String imagePath) {
            calls.add("wallpaper " + imagePath);
            return 0;
        }

        @Implementation
        protected void resetAll() {
            calls.add("resetAll");
        }
    }

    @Test
    public void theStoredOverlayGoesToKnoxAndWipeResetsIt() throws Exception {
        Injector injector = KnoxRootCertificateRequestTest.knoxInjector();
        ScriptService scripts = injector.getInstance(ScriptService.class);
        OverlayShadow overlay = Shadow.extract(injector.getInstance(LockscreenOverlay.class));
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        String[][] section = {
                {"EmergencyPhone", "112"}, {"EmergencyTitle", "Emergency"}, {"EmergencyIconPath", "/sdcard/sos.png"},
                {"EmergencyIconTop", "10"}, {"EmergencyIconBottom", "20"}, {"EmergencyIconGravity", "3"},
                {"WallpaperPath", "/sdcard/lock.png"}, {"EnterpriseName", "Corp"}, {"EnterpriseLogo", "/sdcard/logo.png"},
                {"EnterpriseAddress", "1 Main St"}, {"EnterprisePhone", "555-0100"}};
        for (String[] entry : section) {
            settings.setValue(SettingsKey.of("LockscreenOverlay", entry[0]), StorageValue.of(entry[1]));
        }

        assertEquals(ScriptResult.OK, scripts.execute("apply LockscreenOverlay"));
        await(() -> overlay.calls.size() == 3);
        assertEquals(List.of("emergency 112,Emergency,/sdcard/sos.png,10,20,3", "wallpaper /sdcard/lock.png",
                "configure Corp,/sdcard/logo.png,1 Main St,555-0100"), overlay.calls);

        assertEquals(ScriptResult.OK, scripts.execute("apply LockscreenOverlay wipe"));
        await(() -> overlay.calls.size() == 4);
        assertEquals("resetAll", overlay.calls.get(3));
    }
}
