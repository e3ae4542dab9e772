package app.macro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import app.script.RecordStore;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSubscriptionManager;

/**
 * The device's macros in a script line: the SIM's ICCID and phone number from the started
 * program's TelephonyInfo (the decorator over the base info chosen for the Android version), the
 * manufacturer, model and OEM version from BuildInformation. The phone number is written in E.164 for the
 * SIM's country unless the stored setting asks for the number as the SIM gives it, or the number
 * is not valid there; the ICCID is empty in airplane mode.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceMacroTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void simAndBuildMacrosExpandInScripts() {
        Context context = agent.application();
        ShadowSubscriptionManager subscriptions = shadowOf(context.getSystemService(SubscriptionManager.class));
        subscriptions.setActiveSubscriptionInfos(ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                .setId(3).setSimSlotIndex(0).setIccId("8901260882310000000").setCarrierName("Acme").buildSubscriptionInfo());
        subscriptions.setPhoneNumber(3, "(202) 555-0143");
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimCountryIso("us");

        assertEquals("8901260882310000000|+12025550143|" + Build.MANUFACTURER + "|" + Build.MODEL + "\n",
                record("%iccid%|%phonenumber%|%manufacturer%|%model%"));

        // the OEM version is the build's incremental version; "unknown" expands to nothing
        ShadowBuild.setVersionIncremental("eng.1234");
        assertEquals("eng.1234|\n", record("%oem_version%|"));
        ShadowBuild.setVersionIncremental("unknown");
        assertEquals("[]\n", record("[%oem_version%]"));

        // a number that is no valid number of the SIM's country stays as the SIM gives it
        subscriptions.setPhoneNumber(3, "555-0143");
        assertEquals("555-0143\n", record("%phonenumber%"));
        // the stored setting keeps the SIM's own form
        subscriptions.setPhoneNumber(3, "(202) 555-0143");
        agent.get(SettingsStorage.class).setValue(
                SettingsKey.of("TelephonyInfo", "UseDefaultPhoneNumber"), StorageValue.of(true));
        assertEquals("(202) 555-0143\n", record("%phonenumber%"));

        // no ICCID in airplane mode
        Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        assertEquals("[]\n", record("[%iccid%]"));
    }

    private String record(String line) {
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("record_start t\n" + line + "\nrecord_end t"));
        return agent.get(RecordStore.class).getRecordBlob("t");
    }
}
