package usb.control;

import static org.junit.Assert.assertEquals;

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

import java.util.Collections;
import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import net.quaritor.mobicontrol.InjectorAccess;
import garvanix.StubApplicationStateWrapper;

/**
 * The USB function module the registry chooses by platform: from Android 9 the bitmask controller,
 * below it the provider that picks the controller by the platform's calls (Robolectric runs only
 * Android 15, so the older device is the registry's choice for it).
 */
@RunWith(RobolectricTestRunner.class)
public class UsbFunctionModuleChoiceTest {
    private final ToggleManager toggles = new ToggleManager(new NoOpToggleSource());

    private Class<?> chosen(String id, int platform) {
        // The state that does nothing: this test's application, the first of its JVM or not, starts no
        // program of its own beside the modules built here.
        InjectorAccess.setApplicationState(new StubApplicationStateWrapper());
        ApiConfiguration device = new ApiConfiguration(Vendor2.GOOGLE, platform, true, false, false,
                Optional.<DeviceModel>absent(), EnumSet.noneOf(DeviceModel2.class), EnumSet.noneOf(DeviceModel2.class),
                Collections.<DeviceModel2>emptySet(), null);
        ModuleBundle bundle = ModuleSetRegistry.fromModuleMap(
                ModuleRegistryFactory.createRegistryForAgent(toggles).getRegistrations()).buildConfiguration(device);
        Class<?> found = null;
        for (Module module : new ModuleListBuilder(bundle).buildModules(RuntimeEnvironment.getApplication(), toggles)) {
            ModuleId moduleId = module.getClass().getAnnotation(ModuleId.class);
            if (moduleId != null && moduleId.value().equals(id)) {
                assertEquals(null, found);
                found = module.getClass();
            }
        }
        return found;
    }

    @Test
    public void theUsbFunctionModuleFollowsThePlatform() {
        assertEquals(UsbFunctionModule.class, chosen("usb-function", 35));
        assertEquals(UsbFunctionProviderModule.class, chosen("usb-function", 25));
    }
}
