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

/**
 * The JavaScript cellular namespace on the plain device: the IMEI, also by SIM slot,
 * and the subscriptions.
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
}
