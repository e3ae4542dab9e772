package app.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;

import org.junit.Test;

import device.control.AndroidVersion;

/**
 * The rules that the device's vendor, MDM APIs and platform are found by.
 */
public class DeviceDetectionRulesTest {

    @Test
    public void vendorIsFoundByManufacturerIgnoringCaseAndGenericClaimsNone() {
        assertTrue(Vendor2.ZEBRA.isManufacturerOf("zebra technologies"));
        assertTrue(Vendor2.INTERMEC.isManufacturerOf("Intermec"));
        assertTrue(Vendor2.PANASONIC.isManufacturerOf("CASIO"));
        assertFalse(Vendor2.ZEBRA.isManufacturerOf("Zebra"));
        assertFalse(Vendor2.GENERIC.isManufacturerOf("robolectric"));
        for (Vendor2 vendor : Vendor2.values()) {
            assertFalse(vendor.name(), vendor.isManufacturerOf("robolectric"));
        }
        assertEquals(Vendor2.ZEBRA, Vendor2.forName("zebra").get());
        assertFalse(Vendor2.forName("robolectric").isPresent());
    }

    @Test
    public void anApiVersionSupportsItsEarlierVersionsOnly() {
        assertEquals(EnumSet.of(DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5,
                DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57), DeviceModel2.SAMSUNG_MDM57.listSupportedMdms());
        assertEquals(EnumSet.of(DeviceModel2.AFW_MANAGED_DEVICE), DeviceModel2.AFW_MANAGED_DEVICE.listSupportedMdms());
        assertEquals(EnumSet.of(DeviceModel2.INCOMPATIBLE), DeviceModel2.INCOMPATIBLE.listSupportedMdms());
        assertTrue(DeviceModel2.ENTERPRISE_41.listSupportedMdms().contains(DeviceModel2.ENTERPRISE_22));
        assertFalse(DeviceModel2.SAMSUNG_KNOX34.listSupportedMdms().contains(DeviceModel2.ENTERPRISE_22));
        assertTrue(DeviceModel2.SAMSUNG_MDM57.getMdmType() > DeviceModel2.ENTERPRISE_41.getMdmType());
        assertTrue(DeviceModel2.NONE.getMdmId() < 0 && DeviceModel2.INCOMPATIBLE.getMdmId() < 0);
    }

    @Test
    public void storedApiNamesReadBackSkippingUnknownOnes() {
        assertEquals(EnumSet.of(DeviceModel2.SAMSUNG_MDM5, DeviceModel2.AFW_MANAGED_DEVICE),
                DeviceModel2.forNames("AFW_MANAGED_DEVICE;;SAMSUNG_MDM5;SAMSUNG_MDM9".split(";")));
        assertFalse(DeviceModel2.forName("samsung_mdm5").isPresent());
    }

    @Test
    public void platformLevelGivesItsDeviceAdminApi() {
        assertEquals(DeviceModel2.INCOMPATIBLE, AndroidVersion.fromSdkVersion(16).getMdmAssociation());
        assertEquals(DeviceModel2.ENTERPRISE_41, AndroidVersion.fromSdkVersion(17).getMdmAssociation());
        assertEquals(AndroidVersion.R, AndroidVersion.fromSdkVersion(30));
        assertEquals(AndroidVersion.U, AndroidVersion.fromSdkVersion(35));
        assertEquals(34, AndroidVersion.fromSdkVersion(0).getApiLevel());
    }
}
