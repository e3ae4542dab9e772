package certificate;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Module;

import app.modules.ModuleBundle;
import app.modules.ModuleId;
import app.modules.ModuleListBuilder;
import app.modules.ModuleSetRegistry;
import app.policy.ApiConfiguration;
import app.policy.DeviceModel;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import net.quaritor.mobicontrol.ModuleRegistryFactory;
import wifi.toggle.NoOpToggleSource;
import wifi.toggle.ToggleManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import net.quaritor.mobicontrol.InjectorAccess;
import garvanix.StubApplicationStateWrapper;

/**
 * The certificate module the registry chooses for a Samsung device (the Knox key store before
 * Android 10, the installer that needs no screen lock from Android 10, the legacy enterprise API
 * on MDM 4 devices) and for Zebra and Motorola MX and Honeywell devices.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorCertificateModuleChoiceTest {
    private final ToggleManager toggles = new ToggleManager(new NoOpToggleSource());

    private List<Class<?>> chosen(Vendor2 vendor, DeviceModel2 mdm, int platform) {
        // The state that does nothing: this test's application, the first of its JVM or not, starts no
        // program of its own beside the modules built here.
        InjectorAccess.setApplicationState(new StubApplicationStateWrapper());
        ApiConfiguration samsung = new ApiConfiguration(vendor, platform, true, false, false,
                Optional.<DeviceModel>absent(), EnumSet.of(mdm), mdm.listSupportedMdms(),
                Collections.<DeviceModel2>emptySet(), null);
        ModuleBundle bundle = ModuleSetRegistry.fromModuleMap(
                ModuleRegistryFactory.createRegistryForAgent(toggles).getRegistrations()).buildConfiguration(samsung);
        Context context = RuntimeEnvironment.getApplication();
        List<Class<?>> modules = new ArrayList<>();
        for (Module module : new ModuleListBuilder(bundle).buildModules(context, toggles)) {
            if (module.getClass().getPackage().getName().equals("certificate")) {
                modules.add(module.getClass());
            }
        }
        return modules;
    }

    private static Class<?> certificateModule(List<Class<?>> modules) {
        List<Class<?>> found = new ArrayList<>();
        for (Class<?> module : modules) {
            ModuleId id = module.getAnnotation(ModuleId.class);
            if (id != null && id.value().equals("certificate")) {
                found.add(module);
            }
        }
        assertEquals(found.toString(), 1, found.size());
        return found.get(0);
    }

    @Test
    public void theCertificateModuleFollowsTheSamsungDevice() {
        assertEquals(SamsungCertificateModule3.class, certificateModule(chosen(Vendor2.SAMSUNG, DeviceModel2.SAMSUNG_MDM57, 28)));
        assertEquals(SamsungCertificateModule.class, certificateModule(chosen(Vendor2.SAMSUNG, DeviceModel2.SAMSUNG_MDM57, 30)));
        assertEquals(SamsungCertificateModule2.class, certificateModule(chosen(Vendor2.SAMSUNG, DeviceModel2.SAMSUNG_MDM4, 23)));
        assertEquals(ZebraCertificateModule.class, certificateModule(chosen(Vendor2.ZEBRA, DeviceModel2.ZEBRA_MX321, 28)));
        assertEquals(MotorolaCertificateModule.class, certificateModule(chosen(Vendor2.MOTOROLA, DeviceModel2.MOTOROLA_MX321, 28)));
        assertEquals(HoneywellCertModule.class, certificateModule(chosen(Vendor2.HONEYWELL, DeviceModel2.HONEYWELL_MDM, 28)));
        assertEquals(HoneywellCertificateModule.class, certificateModule(chosen(Vendor2.HONEYWELL, DeviceModel2.HONEYWELL_MDM, 30)));
    }
}
