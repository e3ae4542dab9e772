package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.security.keystore.AndroidKeyStoreStandIn;

import app.crossprofile.CrossProfileCommandTest;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;

import com.google.inject.Injector;
import com.google.inject.Key;

import execution.Pipeline;

import net.quaritor.mobicontrol.admin.Admin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The passcode module of an Android 8+ work profile (Afw80ManagedProfilePassCodeModule): the server's
 * "resetpassword" script command sets the work profile's password through the profile's reset token.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkProfileResetPasswordScriptTest {
    @Test
    public void resetPasswordSetsTheWorkProfilesPassword() throws Exception {
        // the device's key store, which holds the reset token's secret (Android gives it every app process)
        AndroidKeyStoreStandIn.install();
        Injector injector = CrossProfileCommandTest.workProfileInjector();
        ComponentName admin = injector.getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = (DevicePolicyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setProfileOwner(admin);
        shadowOf(dpm).setActiveAdmin(admin);
        // the profile's provisioning is complete: the agent provisions its password reset token
        injector.getInstance(Afw80PasswordResetTokenListener.class);
        injector.getInstance(MessageBus.class).sendMessage(Message2.of("net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ScriptResult.OK, injector.getInstance(ScriptService.class).execute("resetpassword 1234abcd"));
        Pipeline pipeline = injector.getInstance(Pipeline.class);
        for (int i = 0; i < 400 && !pipeline.isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("1234abcd", shadowOf(dpm).getLastSetPassword());
    }
}
