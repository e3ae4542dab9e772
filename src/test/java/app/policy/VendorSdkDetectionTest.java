package app.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.Binding;
import com.google.inject.spi.LinkedKeyBinding;

import java.util.EnumSet;

import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.GenericApplicationManager;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * An Android Enterprise device owner is detected with the vendor MDM APIs of its maker only: on a
 * Samsung device the Knox SDK answers and Samsung's modules are chosen where they share an id with
 * the Android Enterprise ones; on any other device the Android Enterprise modules are. A Samsung
 * device owner whose stored remote-control API is media projection starts with ELM dormant, without
 * the Knox MDMs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class VendorSdkDetectionTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aDeviceOwnerOfAnotherMakerGetsTheAndroidEnterpriseModules() {
        assertEquals(EnumSet.of(DeviceModel2.AFW_MANAGED_DEVICE),
                agent.get(AgentConfiguration.class).getApiConfiguration().getActiveMdms());
        assertEquals(GenericApplicationManager.class, boundTo(ApplicationManager.class));
    }

    @Test
    public void aSamsungDeviceOwnerGetsTheKnoxApisAndSamsungModules() {
        ShadowBuild.setManufacturer("samsung");
        assertTrue(agent.get(AgentConfiguration.class).getApiConfiguration().getActiveMdms().containsAll(EnumSet.of(
                DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.SAMSUNG_MDM57, DeviceModel2.SAMSUNG_KNOX34, DeviceModel2.SAMSUNG_ELM)));
        assertEquals(net.quaritor.mobicontrol.appcontrol.SamsungApplicationManager.class, boundTo(ApplicationManager.class));
        assertEquals(net.quaritor.mobicontrol.appcontrol.SamsungApplicationDataWipeManager.class,
                boundTo(net.quaritor.mobicontrol.appcontrol.ApplicationDataWipeManager.class));
    }

    @Test
    public void aSamsungDeviceOwnerWhoseRcApiIsMediaProjectionStartsWithElmDormant() {
        ShadowBuild.setManufacturer("samsung");
        // what __switch null ANDROID_MEDIA_PROJECTION stores before it ends the agent
        agent.get(RcSettingsStore.class).saveRcApi(RcApi.ANDROID_MEDIA_PROJECTION);
        agent.restart();
        // ELM detection marks ELM dormant: it and the Knox MDMs leave the active set, and those of
        // them that were detected are the dormant ones (ConfigurationUtils.withoutMdms)
        ApiConfiguration configuration = agent.get(AgentConfiguration.class).getApiConfiguration();
        assertEquals(EnumSet.of(DeviceModel2.AFW_MANAGED_DEVICE), configuration.getActiveMdms());
        assertEquals(EnumSet.of(DeviceModel2.SAMSUNG_MDM57, DeviceModel2.SAMSUNG_ELM, DeviceModel2.SAMSUNG_KNOX34),
                configuration.getDormantMdms());
        assertEquals(net.quaritor.mobicontrol.appcontrol.Afw90ApplicationDataWipeManager.class,
                boundTo(net.quaritor.mobicontrol.appcontrol.ApplicationDataWipeManager.class));
    }

    private Class<?> boundTo(Class<?> type) {
        Binding<?> binding = agent.injector().getBinding(type);
        return ((LinkedKeyBinding<?>) binding).getLinkedKey().getTypeLiteral().getRawType();
    }
}
