package net.quaritor.mobicontrol.script.javascriptengine.hostobject.cellular;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The JavaScript cellular namespace on the plain device: the IMEI, also by SIM slot,
 * and the subscriptions; the SIM's carrier, numbers, roaming and signal.
 */
@RunWith(RobolectricTestRunner.class)
public class CellularNamespaceTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void cellularNamespace() {
        TelephonyManager telephonyManager = agent.application().getSystemService(TelephonyManager.class);
        shadowOf(telephonyManager).setImei("490154203237518");
        shadowOf(telephonyManager).setImei(1, "356938035643809");
        shadowOf(agent.application()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf(agent.application().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setCarrierName("Carrier").setIccId("89014103211118510720").setSimSlotIndex(0).buildSubscriptionInfo());

        ScriptResult result = agent.get(ScriptService.class).execute("#!/usr/bin/env js\n"
                + "var c = mobicontrol.cellular;"
                + " [c.imei, c.getImei(1), c.subscriptions.length, c.subscriptions[0].carrier, c.subscriptions[0] instanceof mobicontrol.cellular.Subscription].join(' ')");
        assertEquals(result.getDescription(), ScriptResult.OK, result);
        assertEquals("490154203237518 356938035643809 1 Carrier true", result.getDescription());
    }

    @Test
    public void theSimInTheCellularNamespace() {
        TelephonyManager telephonyManager = agent.application().getSystemService(TelephonyManager.class);
        ShadowTelephonyManager telephony = shadowOf(telephonyManager);
        shadowOf(agent.application()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        telephony.setNetworkOperatorName("Roaming Net");
        telephony.setSubscriberId("310260000000001");
        SubscriptionManager subscriptions = agent.application().getSystemService(SubscriptionManager.class);
        shadowOf(subscriptions).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(3).setCarrierName("Carrier")
                .setIccId("89014103211118510720").setSimSlotIndex(0).setMcc("310").setMnc("026").buildSubscriptionInfo());
        shadowOf(subscriptions).setPhoneNumber(3, "+15551230000");
        String script = "#!/usr/bin/env js\n"
                + "var c = mobicontrol.cellular; var s = c.subscriptions[0];"
                + " [c.carrier, c.isRoaming, c.signalStrength, c.signalStrengthInAsu, c.phoneNumber, c.simSerialNumber, c.subscriberId,"
                + " s.slotIndex, s.mcc, s.mnc, s.phoneNumber].map(String).join(' ')";

        // no SIM ready: no carrier and no signal; the subscription's MNC keeps its leading zero
        ScriptResult result = agent.get(ScriptService.class).execute(script);
        assertEquals(result.getDescription(), ScriptResult.OK, result);
        assertEquals("null false null null +15551230000 89014103211118510720 310260000000001 0 310 026 +15551230000",
                result.getDescription());

        // the carrier is the network's operator, given once the SIM is ready; no signal reading yet
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setIsNetworkRoaming(true);
        result = agent.get(ScriptService.class).execute(script);
        assertEquals("Roaming Net true null null +15551230000 89014103211118510720 310260000000001 0 310 026 +15551230000",
                result.getDescription());
    }
}
