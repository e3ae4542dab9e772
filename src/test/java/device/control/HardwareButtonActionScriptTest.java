package device.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import ds.message.DsNotificationMessage;
import ds.message.EventLogMessage;
import net.quaritor.mobicontrol.EnterpriseApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * set_hardware_button_action on a platform-signed Panasonic FZ-X1: the server maps a user button
 * through the maker's user button provider; a change made there by someone else is written back;
 * a wrong button or a row the provider does not update reaches the server as a warning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HardwareButtonActionScriptTest.PlatformSignedPanasonic.class)
public class HardwareButtonActionScriptTest {
    private static final String AUTHORITY = "com.panasonic.mobile.userbuttonservice.userbuttonprovider";

    public static class PlatformSignedPanasonic extends EnterpriseApplication {
        @Override
        public void onCreate() {
            ShadowBuild.setManufacturer("Panasonic");
            ShadowBuild.setModel("FZ-X1");
            Signature platformKey = new Signature("0a0b0c0d");
            PackageInfo platform = new PackageInfo();
            platform.packageName = "android";
            platform.signatures = new Signature[] {platformKey};
            shadowOf(getPackageManager()).installPackage(platform);
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                    new Signature[] {platformKey};
            super.onCreate();
        }
    }

    /** The maker's user button provider: keeps each update it gets, and updates as many rows as it is told. */
    public static class UserButtonProvider extends ContentProvider {
        final List<String> updates = Collections.synchronizedList(new ArrayList<>());
        volatile int rows = 1;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            updates.add(selection + " mode=" + values.getAsString("mode") + " package=" + values.getAsString("package")
                    + " class=" + values.getAsString("class") + " app=" + values.getAsString("app"));
            return rows;
        }
    }

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theServerMapsAUserButtonAndTheMappingIsKept() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        UserButtonProvider provider = Robolectric.buildContentProvider(UserButtonProvider.class).create(info).get();
        ScriptService scripts = agent.get(ScriptService.class);
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> sent.add(((EventLogMessage) message.getExtras().get(DsNotificationMessage.KEY_MESSAGE)).getText()));

        String mapped = "type = \"short_press_a1\" mode=2 package=com.example class=com.example.Main app=Example";
        assertEquals(ScriptResult.OK,
                scripts.execute("set_hardware_button_action a1 short launch_application Example,com.example,com.example.Main"));
        assertEquals(List.of(mapped), provider.updates);

        // someone else changes the mapping in the maker's provider: the agent writes its own back
        agent.application().getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY), null, false);
        assertEquals(List.of(mapped, mapped), provider.updates);

        assertEquals(ScriptResult.FAILED, scripts.execute("set_hardware_button_action b7 short do_nothing"));
        provider.rows = 0;
        assertEquals(ScriptResult.OK, scripts.execute("set_hardware_button_action a2 long home"));
        assertEquals("type = \"long_press_a2\" mode=8 package= class= app=", provider.updates.get(2));
        for (int i = 0; i < 1000 && !sent.containsAll(List.of("wrong arguments passed", "button action update failed")); i++) {
            Thread.sleep(20);
        }
        assertTrue(sent.toString(), sent.containsAll(List.of("wrong arguments passed", "button action update failed")));
    }
}
