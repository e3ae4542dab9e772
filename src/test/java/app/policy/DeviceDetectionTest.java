package app.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.EnumSet;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * The device's make, model and management APIs, detected at the start of the program and kept in
 * the injector's AgentConfiguration, from which each part's modules are chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetectionTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void makeModelAndManagementApisOfTheDevice() {
        ShadowBuild.setManufacturer("Zebra Technologies");
        ShadowBuild.setModel("TC55");

        // An agent without the platform signature drives no management API on this device.
        ApiConfiguration atStart = agent.get(AgentConfiguration.class).getApiConfiguration();
        assertEquals(DeviceModel.TC55, atStart.getModel().get());
        assertEquals(Vendor2.GENERIC, atStart.getVendor());
        assertEquals(EnumSet.of(DeviceModel2.INCOMPATIBLE), atStart.getActiveMdms());
        assertFalse(atStart.isSigned());

        // Signed with the platform key, the agent is found on a Zebra device with the platform's
        // device admin API and the earlier ones it supports.
        PackageManager packageManager = agent.application().getPackageManager();
        Signature platformKey = new Signature("0a0b0c0d");
        PackageInfo platform = new PackageInfo();
        platform.packageName = "android";
        platform.signatures = new Signature[] {platformKey};
        shadowOf(packageManager).installPackage(platform);
        shadowOf(packageManager).getInternalMutablePackageInfo(agent.application().getPackageName()).signatures =
                new Signature[] {platformKey};

        MdmConfigurationLoader detection = (MdmConfigurationLoader) agent.get(RcStateListener.class);
        ApiConfiguration signed = detection.loadConfiguration();
        assertEquals(Vendor2.ZEBRA, signed.getVendor());
        assertEquals(DeviceModel.TC55, signed.getModel().get());
        assertEquals(EnumSet.of(DeviceModel2.ENTERPRISE_41), signed.getActiveMdms());
        assertEquals(DeviceModel2.ENTERPRISE_41.listSupportedMdms(), signed.getCompatibleMdms());
        assertTrue(signed.isSigned());
        assertTrue(signed.isVendorSpecific());
    }
}
