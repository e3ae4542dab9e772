package device.snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import app.util2.KeyValueStore;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The SIM list in the device snapshot ("SubscriptionInfo", Android 13 and later): each active subscription with
 * its slot, ICCID, carrier, MCC and MNC as the platform gives them, its phone number (SubscriptionManager's, by
 * subscription), its own signal (read through the telephony manager of its subscription id, not its slot) and
 * whether it is an eSIM; the first slot's SIM operator ("SimOneCarrierName"); the ICCID and IMSI, not given in
 * airplane mode.
 */
@RunWith(RobolectricTestRunner.class)
public class SimSubscriptionSnapshotTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private static SignalStrength lteAt(int rsrp) {
        return new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                new CellSignalStrengthLte(-60, rsrp, -10, 100, 10, 1), new CellSignalStrengthNr());
    }

    private ShadowTelephonyManager signalOf(int subscriptionId, SignalStrength signal) {
        Context context = agent.application();
        TelephonyManager forSubscription = ReflectionHelpers.callConstructor(TelephonyManager.class,
                ClassParameter.from(Context.class, context), ClassParameter.from(int.class, subscriptionId));
        shadowOf(forSubscription).setSignalStrength(signal);
        shadowOf(context.getSystemService(TelephonyManager.class))
                .setTelephonyManagerForSubscriptionId(subscriptionId, forSubscription);
        return shadowOf(forSubscription);
    }

    @Test
    public void theSnapshotListsEachSim() throws Exception {
        SnapshotStream snapshot = agent.get(SnapshotStream.class);
        Context context = agent.application();
        shadowOf(agent.application()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS);
        ShadowSubscriptionManager subscriptions = shadowOf(context.getSystemService(SubscriptionManager.class));
        subscriptions.setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(4).setCarrierName("Carrier B").setIccId("89490200001234567890")
                        .setSimSlotIndex(1).setMcc("262").setMnc("01").setIsEmbedded(true).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(3).setCarrierName("Carrier A").setIccId("89014103211118510720")
                        .setSimSlotIndex(0).setMcc("310").setMnc("260").buildSubscriptionInfo());
        subscriptions.setPhoneNumber(3, "+15551230000");
        signalOf(3, lteAt(-90)).setSimOperatorName("Operator A");
        signalOf(4, lteAt(-100)).setSimOperatorName("Operator B");
        shadowOf(context.getSystemService(TelephonyManager.class)).setSubscriberId("310260000000001");

        KeyValueStore items = snapshot.getItems();
        String sims = items.getString("SubscriptionInfo");
        assertTrue(sims, sims.contains("SimSlotIndex:0|ICCID:89014103211118510720|Carrier:Carrier A|Mcc:310|Mnc:260"
                + "|PhoneNumber:+15551230000|CellSignal:75|IsVirtual:false|"));
        assertTrue(sims, sims.contains("SimSlotIndex:1|ICCID:89490200001234567890|Carrier:Carrier B|Mcc:262|Mnc:01"
                + "|CellSignal:50|IsVirtual:true|"));
        // the first slot's SIM operator, read for its subscription
        assertEquals("Operator A", items.getString("SimOneCarrierName"));
        // the ICCID (the first active subscription's) and the IMSI, not given in airplane mode
        assertEquals("89490200001234567890", items.getString("ICCID"));
        assertEquals("310260000000001", items.getString("IMSINumber"));
        // the agent reads System's setting (Android answers it from Global; Robolectric keeps them apart)
        Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        items = snapshot.getItems();
        // an item that adds nothing is not_available (GenericSnapshot)
        assertEquals("not_available", items.getString("ICCID"));
        assertEquals("not_available", items.getString("IMSINumber"));
    }
}
