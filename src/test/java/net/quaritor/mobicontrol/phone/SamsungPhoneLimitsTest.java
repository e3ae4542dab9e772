package net.quaritor.mobicontrol.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.inject.Injector;
import com.samsung.android.knox.restriction.PhoneRestrictionPolicy;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.util.function.BooleanSupplier;

import net.quaritor.mobicontrol.knox.comm.KnoxRootCertificateRequestTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Phone limits on a Samsung MDM 5.7 device (SamsungMdmV2PhoneRestrictionsModule; the agent can't be
 * started as a Samsung device on Robolectric, so the registry's modules for it are built as the
 * provider builds them): "apply PhoneLimits" turns Knox's call limit on for the server's outgoing
 * call limits, turns SMS limiting off when the only SMS limit is malformed (it reads as none);
 * "reset_phone_limits" answers OK; "apply PhoneLimits wipe" turns every limit off.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungPhoneLimitsTest {
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void phoneLimitsGoToKnox() throws Exception {
        Injector injector = KnoxRootCertificateRequestTest.knoxInjector();
        ScriptService scripts = injector.getInstance(ScriptService.class);
        PhoneRestrictionPolicy policy = injector.getInstance(PhoneRestrictionPolicy.class);
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(SettingsKey.of("PhoneLimits", "OutgoingCalls"), StorageValue.of("5;10;20"));
        settings.setValue(SettingsKey.of("PhoneLimits", "IncomingSms"), StorageValue.of("1;x;3"));
        policy.enableLimitNumberOfSms(true);

        assertEquals(ScriptResult.OK, scripts.execute("apply PhoneLimits"));
        await(policy::isLimitNumberOfCallsEnabled);
        await(() -> !policy.isLimitNumberOfSmsEnabled());

        assertEquals(ScriptResult.OK, scripts.execute("reset_phone_limits calls SMS data"));
        assertEquals(ScriptResult.OK, scripts.execute("apply PhoneLimits wipe"));
        await(() -> !policy.isLimitNumberOfCallsEnabled());
        assertEquals(ScriptResult.FAILED, scripts.execute("apply PhoneLimits now"));
    }
}
