package device.snapshot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import app.util2.KeyValueStore;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The device's cellular ids in the snapshot: "IMEI" (the default IMEI) and "ESN" (the MEID), "unavailable" when the
 * telephony service gives none, and "IMEIS", each active modem's slot with its IMEI (in the SIM list's colon form), a
 * slot without one left out.
 */
@RunWith(RobolectricTestRunner.class)
public class ImeiSnapshotTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theSnapshotListsTheImeiOfEachModem() {
        SnapshotStream snapshot = agent.get(SnapshotStream.class);
        shadowOf(agent.application()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager)
                agent.application().getSystemService(Context.TELEPHONY_SERVICE));

        KeyValueStore items = snapshot.getItems();
        assertEquals("unavailable", items.getString("IMEI"));
        assertEquals("unavailable", items.getString("ESN"));
        assertEquals("", items.getString("IMEIS"));

        telephony.setActiveModemCount(3);
        telephony.setImei("351756051523999");
        telephony.setImei(0, "351756051523999");
        telephony.setImei(2, "490154203237518");
        items = snapshot.getItems();
        assertEquals("351756051523999", items.getString("IMEI"));
        assertEquals("unavailable", items.getString("ESN"));
        // slot 1 has no IMEI and is left out; each entry in the colon form of the SIM list's entries, joined by "|"
        assertEquals("SimSlotIndex:0|IMEI:351756051523999||SimSlotIndex:2|IMEI:490154203237518|",
                items.getString("IMEIS"));

        // only the active modems' slots are read
        telephony.setActiveModemCount(1);
        assertEquals("SimSlotIndex:0|IMEI:351756051523999|", snapshot.getItems().getString("IMEIS"));
    }
}
