package net.quaritor.mobicontrol.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Map;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import commands.ArgumentHandler;
import commands.ParameterQualifier;
import eventlog.EventLogger;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * apply callpolicy on a fully managed device (Android 9 and later: EnterpriseCallPolicy90Module):
 * the server's CallBlocking section becomes the call policy that the manifest's phone call receiver
 * enforces. An outgoing call to a denied number has its ordered broadcast's number cleared (the
 * call never starts), another number goes through; a ringing call from a denied number is ended
 * and noted in the event log. A wipe lifts the policy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class CallPolicyApplyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void appliedPolicyBlocksDeniedCalls() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        ArgumentHandler callPolicy = agent.injector().getInstance(Key.get(
                new TypeLiteral<Map<String, ArgumentHandler>>() { }, ParameterQualifier.class)).get("callpolicy");

        // A phone: a device without telephony refuses the policy.
        shadowOf(agent.application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // Outgoing: a deny list; incoming inherits the deny mode with its own list.
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring CallBlocking OutgoingMode 1\n"
                + "writeprivateprofstring CallBlocking OutNumber1 (555)-12*\n"
                + "writeprivateprofstring CallBlocking InNumber1 777?\n"));
        assertEquals(ScriptResult.OK, callPolicy.apply(new String[0]));
        // The policy applies on the payload pipeline's thread.
        agent.awaitPipeline();

        assertNull(dial("555 1234"));
        assertEquals("5550000", dial("5550000"));

        TelephonyManager telephony = agent.application().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "7771");
        ring("7771");
        assertEquals(1, agent.get(EventLogger.class).getAll().stream()
                .filter(entry -> entry.getText().contains("7771")).count());

        assertEquals(ScriptResult.OK, callPolicy.apply(new String[]{"wipe"}));
        agent.awaitPipeline();
        assertEquals("555 1234", dial("555 1234"));
    }

    /** An emergency number is dialled even when the outgoing deny list names it. */
    @Test
    public void anEmergencyCallPassesTheDenyList() throws Exception {
        shadowOf(agent.application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("CallBlocking", "OutgoingMode"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("CallBlocking", "OutNumber1"), StorageValue.of("911"));
        settings.setValue(SettingsKey.of("CallBlocking", "OutNumber2"), StorageValue.of("9110"));
        agent.get(CallPolicyProcessor.class).applyWithReporting();
        agent.awaitPipeline();

        assertEquals("911", dial("911"));
        assertNull(dial("9110"));
    }

    /**
     * From Android 9 a ringing call is broadcast once without the number first: that broadcast is
     * skipped, and the next one without a number is a hidden caller, denied by the list's
     * "<unknown>" marker.
     */
    @Test
    public void hiddenCallerIsCheckedOnTheSecondRingingBroadcast() throws Exception {
        shadowOf(agent.application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("CallBlocking", "IncomingMode"), StorageValue.of(1));
        settings.setValue(SettingsKey.of("CallBlocking", "InNumber1"), StorageValue.of("<unknown>"));
        agent.get(CallPolicyProcessor.class).applyWithReporting();
        agent.awaitPipeline();
        TelephonyManager telephony = agent.application().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, null);

        ring(null);
        assertEquals(0, hiddenCallerEntries());
        ring(null);
        assertEquals(1, hiddenCallerEntries());
    }

    private long hiddenCallerEntries() {
        return agent.get(EventLogger.class).getAll().stream()
                .filter(entry -> entry.getText().contains("<unknown>")).count();
    }

    /** The dialer's ordered outgoing call broadcast: the number left at its end is the one called. */
    private String dial(String number) {
        String[] result = new String[1];
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        agent.application().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent received) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    private void ring(String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        agent.application().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
