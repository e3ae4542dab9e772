package bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.inject.Injector;

import java.util.Collections;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.knox.comm.KnoxRootCertificateRequestTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * apply WebBookmark on a Samsung MDM 5.7 device (app.launcher.WebBookmarkModule, built from the registry as
 * SamsungCallRestrictionTest builds it): the server's bookmarks go to the browser through Knox's browser policy,
 * an address without a scheme as https; a second apply takes the bookmarks the first added away; wipe removes them.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungWebBookmarkTest {
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void bookmarksGoToTheBrowser() throws Exception {
        Injector injector = KnoxRootCertificateRequestTest.knoxInjector();
        ScriptService scripts = injector.getInstance(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring WebBookmark Count 1\n"
                + "writeprivateprofstring WebBookmark Uri0 intranet.example.com\n"
                + "writeprivateprofstring WebBookmark Title0 Intranet\n"));
        assertEquals(ScriptResult.OK, scripts.execute("apply WebBookmark"));
        // what the Knox stand-in's browser holds (address|title), for the browser policy that the store writes to
        Set<String> browser = ReflectionHelpers.getField(
                ReflectionHelpers.getField(injector.getInstance(BookmarkStore.class), "browserPolicy"), "bookmarks");
        await(() -> browser.equals(Collections.singleton("https://intranet.example.com|Intranet")));

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring WebBookmark Uri0 http://wiki.example.com/\n"
                + "writeprivateprofstring WebBookmark Title0 Wiki\n"));
        assertEquals(ScriptResult.OK, scripts.execute("apply WebBookmark"));
        await(() -> browser.equals(Collections.singleton("http://wiki.example.com/|Wiki")));

        assertEquals(ScriptResult.OK, scripts.execute("apply WebBookmark wipe"));
        await(browser::isEmpty);
    }
}
