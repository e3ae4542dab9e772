package net.quaritor.mobicontrol.apiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import app.customdata.StoredCustomDataStorage;
import app.script.ScriptResult;
import app.script.ScriptService;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

/**
 * Apps that the server allowed write custom data and clear other apps' data through the agent's
 * content providers (in the manifest); other apps are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class DataProvidersTest {
    private static final Uri CUSTOM_DATA = Uri.parse("content://net.quaritor.mobicontrol.customData");
    private static final Uri CLEAR_DATA = Uri.parse("content://net.quaritor.mobicontrol.clearData");
    private static final int CALLER_UID = 10123;
    private static final int STRANGER_UID = 10124;

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void allowedAppsWriteCustomDataAndOthersAreRefused() {
        install("com.example.caller", CALLER_UID, new byte[] {0x0a, 0x1b, 0x2c, 0x3d});
        install("com.example.stranger", STRANGER_UID, new byte[] {0x01, 0x02});
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class)
                .execute("add_allowed_app com.example.caller 0a1b2c3d WriteCustomData"));
        ContentResolver resolver = agent.application().getContentResolver();
        StoredCustomDataStorage stored = agent.get(StoredCustomDataStorage.class);

        ContentValues values = new ContentValues();
        values.put("asset_tag", "A-17");
        values.put("floor", 3);
        ShadowBinder.setCallingUid(STRANGER_UID);
        assertNull(resolver.insert(CUSTOM_DATA, values));
        assertNull(stored.getStoredValue("asset_tag", "CONTENT"));

        ShadowBinder.setCallingUid(CALLER_UID);
        assertEquals(CUSTOM_DATA, resolver.insert(CUSTOM_DATA, values));
        assertEquals("A-17", stored.getStoredValue("asset_tag", "CONTENT"));
        // Values are stored as text.
        assertEquals("3", stored.getStoredValue("floor", "CONTENT"));
        values.put("asset_tag", "A-18");
        resolver.insert(CUSTOM_DATA, values);
        assertEquals("the latest value is kept", "A-18", stored.getStoredValue("asset_tag", "CONTENT"));

        // Clearing data needs its own permission, and a well-formed app id.
        ContentValues clear = new ContentValues();
        clear.put("app_to_clear", "com.example.target");
        Uri failed = Uri.parse("ClearDataContentProvider-Failed");
        assertEquals(failed, resolver.insert(CLEAR_DATA, clear));
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class)
                .execute("add_allowed_app com.example.caller 0a1b2c3d ClearData"));
        clear.put("app_to_clear", "target; reset");
        assertEquals(failed, resolver.insert(CLEAR_DATA, clear));
    }

    private void install(String packageName, int uid, byte[] certificate) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.signatures = new Signature[] {new Signature(certificate)};
        shadowOf(agent.application().getPackageManager()).installPackage(info);
        shadowOf(agent.application().getPackageManager()).setPackagesForUid(uid, packageName);
    }
}
