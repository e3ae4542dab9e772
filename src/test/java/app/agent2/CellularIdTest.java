package app.agent2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The cellular ids of the started program (CellularIdProvider2, chosen for the device by the
 * cellular-id modules) come from the telephony service: the IMEI of the stored default SIM slot
 * first, an MEID that the IMEI starts with is dropped, and an id the service does not give is
 * empty when the agent holds the phone state permission, null (denied) when it does not.
 */
@RunWith(RobolectricTestRunner.class)
public class CellularIdTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void cellularIdsComeFromTheTelephonyService() {
        CellularIdProvider2 ids = agent.get(CellularIdProvider2.class);
        assertTrue(ids instanceof ImeiProvider);
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager)
                agent.application().getSystemService(Context.TELEPHONY_SERVICE));

        // nothing reported: null without the permission, empty with it
        assertNull(ids.getImei());
        shadowOf(agent.application()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("", ids.getImei());

        telephony.setImei("351756051523999");
        telephony.setImei(1, "490154203237518");
        assertEquals("351756051523999", ids.getImei());
        assertEquals("490154203237518", ids.getDeviceIdForSlot(1));
        // the stored default SIM slot wins
        agent.get(SettingsStorage.class).setValue(
                SettingsKey.forSectionAndKey("CellularId", "DefaultSimSlot"), StorageValue.of(1));
        assertEquals("490154203237518", ids.getImei());

        // a GSM phone's MEID that its IMEI starts with is dropped, another MEID is kept
        telephony.setMeid("49015420323751");
        assertEquals("", ids.getMeid());
        telephony.setMeid("A0000044B1C2D3");
        assertEquals("A0000044B1C2D3", ids.getMeid());

        // the service refusing the call gives null
        telephony.setReadPhoneStatePermission(false);
        assertNull(ids.getImei());
    }
}
