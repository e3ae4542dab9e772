package app.serialnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The hardware serial number of the started program (the hardware-serialnum module chosen for a
 * plain device): the vendor's own property where the maker has one, else ro.serialno, else the
 * platform's serial; placeholders such as "unknown" or zeros do not count.
 */
@RunWith(RobolectricTestRunner.class)
public class SerialNumberTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void serialComesFromTheVendorPropertyThenTheSystem() {
        ShadowBuild.setManufacturer("Garmin");
        ShadowBuild.setSerial("BUILD-SERIAL-1");
        ShadowSystemProperties.override("sys.device.esn", "GRM-ESN-77");
        ShadowSystemProperties.override("ro.serialno", "RO-SERIAL-5");

        SerialNumberProvider provider = agent.get(SerialNumberProvider.class);
        assertTrue(provider instanceof VendorSerialNumberProvider);
        assertEquals("GRM-ESN-77", provider.getSerialNumber().get());

        // a placeholder in the vendor property falls back to ro.serialno, then to the platform's
        ShadowSystemProperties.override("sys.device.esn", "000000");
        assertEquals("RO-SERIAL-5", provider.getSerialNumber().get());
        ShadowSystemProperties.override("ro.serialno", "unknown");
        assertEquals("BUILD-SERIAL-1", provider.getSerialNumber().get());

        // Lenovo: the first usable of its three properties, in order gsm, ro, sys
        ShadowBuild.setManufacturer("LENOVO");
        ShadowBuild.setModel("TB-X606F");
        ShadowSystemProperties.override("gsm.lenovosn2", "null");
        ShadowSystemProperties.override("ro.lenovosn2", "HA0ABC12");
        ShadowSystemProperties.override("sys.lenovosn", "HA0SYS99");
        assertEquals("HA0ABC12", provider.getSerialNumber().get());
    }
}
