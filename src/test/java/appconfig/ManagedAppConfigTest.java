package appconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;

import app.catalog.AppCatalogEntry;
import app.catalog.AppCatalogInfo;
import app.catalog.AppGroup;
import app.catalog.AppInstallState;
import app.catalog.AppType;
import app.catalog.BooleanRestrictionParser;
import app.catalog.CatalogAppType;
import app.catalog.IntegerRestrictionParser;
import app.catalog.MultiselectRestrictionParser;
import app.catalog.RestrictionValues;
import app.catalog.VersionState;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Managed configuration of catalog apps on an Android Enterprise device owner, through the
 * app-config module's observer as the catalog hands it an installed app: an enterprise app's
 * configuration (the catalog's JSON) and a Play app's restriction values (parsed from the
 * catalog's items) become the app's restrictions in the device policy manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class ManagedAppConfigTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void catalogConfigurationsBecomeTheAppsRestrictions() {
        AppConfigObserver observer = agent.get(AppConfigObserver.class);
        Context context = agent.application();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, DeviceAdminAdapter.class);

        observer.apply(entry("com.example.mail", AppType.APP_TYPE_ENTERPRISE, null,
                "{\"server\":\"mail.example\",\"port\":993,\"ssl\":true,\"folders\":[\"Inbox\",\"Sent\"]}"));
        Bundle mail = dpm.getApplicationRestrictions(admin, "com.example.mail");
        assertEquals("mail.example", mail.getString("server"));
        assertEquals(993, mail.getInt("port"));
        assertTrue(mail.getBoolean("ssl"));
        assertArrayEquals(new String[] {"Inbox", "Sent"}, mail.getStringArray("folders"));

        RestrictionValues values = new RestrictionValues();
        values.add(new BooleanRestrictionParser().parseRestriction(item("{\"Type\":\"BooleanRestrictionValue\",\"Name\":\"incognito\",\"Value\":true}")));
        values.add(new IntegerRestrictionParser().parseRestriction(item("{\"Type\":\"IntegerRestrictionValue\",\"Name\":\"tabs\",\"Value\":4}")));
        values.add(new MultiselectRestrictionParser().parseRestriction(item("{\"Type\":\"MultiselectRestrictionValue\",\"Name\":\"sites\",\"Value\":[\"a.example\",null]}")));
        observer.apply(entry("com.example.browser", AppType.APP_TYPE_CONSUMER, values, null));
        Bundle browser = dpm.getApplicationRestrictions(admin, "com.example.browser");
        assertTrue(browser.getBoolean("incognito"));
        assertEquals(4, browser.getInt("tabs"));
        assertArrayEquals(new String[] {"a.example", ""}, browser.getStringArray("sites"));

        observer.apply(entry("com.example.game", AppType.APP_TYPE_CONSUMER, null, null));
        assertTrue("a Play app with nothing to configure", dpm.getApplicationRestrictions(admin, "com.example.game").isEmpty());
    }

    private static com.google.gson.JsonObject item(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static AppCatalogEntry entry(String packageName, AppType type, RestrictionValues values, String appConfig) {
        AppCatalogInfo info = new AppCatalogInfo(null, packageName, null, false, 0.0,
                "https://catalog.example/" + packageName + ".apk", "", "1.0", packageName, false, false);
        return new AppCatalogEntry("/cache", new AppGroup(new ArrayList<>(), ""), info, type,
                VersionState.NOT_INSTALLED, AppInstallState.INSTALLED, Collections.emptyMap(), Collections.emptyMap(),
                Collections.emptyList(), 0, 0L, Collections.emptyList(), false, values, appConfig, false, false, null,
                CatalogAppType.DEFAULT, null);
    }
}
