package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;

import app.script.ScriptResult;
import app.script.ScriptService;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;

/**
 * On a fully managed device, an app that the server allowed to reset the passcode sets the device
 * password through the agent's content provider (in the manifest); an app allowed only for
 * something else, or not allowed at all, gets false and the password stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class ResetPasscodeProviderTest {
    private static final Uri PROVIDER = Uri.parse("content://net.quaritor.mobicontrol.afw.clearPasscode");
    private static final int CALLER_UID = 10123;
    private static final int STRANGER_UID = 10124;

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anAllowedAppResetsThePasscode() {
        install("com.example.helpdesk", CALLER_UID, new byte[] {0x0a, 0x1b, 0x2c, 0x3d});
        install("com.example.stranger", STRANGER_UID, new byte[] {0x01, 0x02});
        ScriptService scripts = agent.get(ScriptService.class);
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ContentResolver resolver = agent.application().getContentResolver();

        // allowed, but for custom data only
        assertEquals(ScriptResult.OK, scripts.execute("add_allowed_app com.example.helpdesk 0a1b2c3d WriteCustomData"));
        ShadowBinder.setCallingUid(CALLER_UID);
        assertFalse(reset(resolver, "1234abcd"));
        ShadowBinder.setCallingUid(STRANGER_UID);
        assertFalse(reset(resolver, "1234abcd"));
        assertEquals(null, shadowOf(dpm).getLastSetPassword());

        assertEquals(ScriptResult.OK, scripts.execute("add_allowed_app com.example.helpdesk 0a1b2c3d ResetPasscode"));
        ShadowBinder.setCallingUid(CALLER_UID);
        assertTrue(reset(resolver, "1234abcd"));
        assertEquals("1234abcd", shadowOf(dpm).getLastSetPassword());
        // another method name, or no password, resets nothing
        Bundle password = new Bundle();
        password.putString("newPassword", "9999");
        assertFalse(resolver.call(PROVIDER, "clearPassword", null, password).getBoolean("result"));
        assertFalse(resolver.call(PROVIDER, "resetPassword", null, new Bundle()).getBoolean("result"));
        assertEquals("1234abcd", shadowOf(dpm).getLastSetPassword());
    }

    private static boolean reset(ContentResolver resolver, String newPassword) {
        Bundle extras = new Bundle();
        extras.putString("newPassword", newPassword);
        return resolver.call(PROVIDER, "resetPassword", null, extras).getBoolean("result");
    }

    private void install(String packageName, int uid, byte[] certificate) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        info.signatures = new Signature[] {new Signature(certificate)};
        shadowOf(agent.application().getPackageManager()).installPackage(info);
        shadowOf(agent.application().getPackageManager()).setPackagesForUid(uid, packageName);
    }
}
