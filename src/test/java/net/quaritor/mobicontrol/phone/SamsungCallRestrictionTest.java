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
 * Call and SMS restrictions on a Samsung MDM 5.7 device (SamsungCallRestrictionModule, built from the
 * registry as SamsungPhoneLimitsTest builds it): "apply CallRestriction" gives Knox the server's stored
 * patterns and removes the restriction of a direction the server left empty; "wipe" removes them all.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungCallRestrictionTest {
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void callRestrictionsGoToKnox() throws Exception {
        Injector injector = KnoxRootCertificateRequestTest.knoxInjector();
        ScriptService scripts = injector.getInstance(ScriptService.class);
        PhoneRestrictionPolicy policy = injector.getInstance(PhoneRestrictionPolicy.class);
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(SettingsKey.of("CallRestriction", "IncomingCall"), StorageValue.of("^1900.*"));
        settings.setValue(SettingsKey.of("CallRestriction", "OutgoingSms"), StorageValue.of("^555.*"));
        policy.setOutgoingCallRestriction("^0.*");

        assertEquals(ScriptResult.OK, scripts.execute("apply CallRestriction"));
        await(() -> "^1900.*".equals(policy.getIncomingCallRestriction(false))
                && "^555.*".equals(policy.getOutgoingSmsRestriction(false))
                && policy.getOutgoingCallRestriction(false) == null
                && policy.getIncomingSmsRestriction(false) == null);

        assertEquals(ScriptResult.OK, scripts.execute("apply CallRestriction wipe"));
        await(() -> policy.getIncomingCallRestriction(false) == null && policy.getOutgoingSmsRestriction(false) == null);
        assertEquals(ScriptResult.FAILED, scripts.execute("apply CallRestriction now"));
    }
}
