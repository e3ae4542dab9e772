package net.quaritor.mobicontrol.sdcard;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import net.quaritor.mobicontrol.InjectorAccess;
import garvanix.StubApplicationStateWrapper;

/**
 * The SD card module the registry chooses for a platform-signed agent: on Android 8.0 and 8.1
 * the one whose mounts go through the storage service's volume calls by path
 * (Hidden27StorageMountManager), from Android 9 the one without them, before Android 8 the mount
 * service's. The agent can only be started on Android 15 here, so the choice is checked from the
 * registry.
 */
@RunWith(RobolectricTestRunner.class)
public class SdCardModuleChoiceTest {
    private final ToggleManager toggles = new ToggleManager(new NoOpToggleSource());

    private Class<?> sdCardModule(int platform) {
        // The state that does nothing: this test's application, the first of its JVM or not, starts no
        // program of its own beside the modules built here.
        InjectorAccess.setApplicationState(new StubApplicationStateWrapper());
        ApiConfiguration signed = new ApiConfiguration(Vendor2.GOOGLE, platform, true, false, false,
                Optional.<DeviceModel>absent(), Collections.<DeviceModel2>emptySet(), Collections.<DeviceModel2>emptySet(),
                Collections.<DeviceModel2>emptySet(), null);
        ModuleBundle bundle = ModuleSetRegistry.fromModuleMap(
                ModuleRegistryFactory.createRegistryForAgent(toggles).getRegistrations()).buildConfiguration(signed);
        List<Class<?>> found = new ArrayList<>();
        for (Module module : new ModuleListBuilder(bundle).buildModules(RuntimeEnvironment.getApplication(), toggles)) {
            ModuleId id = module.getClass().getAnnotation(ModuleId.class);
            if (id != null && id.value().equals("sd-card")) {
                found.add(module.getClass());
            }
        }
        assertEquals(found.toString(), 1, found.size());
        return found.get(0);
    }

    @Test
    public void theSdCardModuleFollowsTheAndroidVersion() {
        assertEquals(PlusSdCardModule.class, sdCardModule(25));
        assertEquals(Plus80SdCardModule.class, sdCardModule(26));
        assertEquals(Plus80SdCardModule.class, sdCardModule(27));
        assertEquals(Plus90SdCardModule.class, sdCardModule(28));
    }
}
