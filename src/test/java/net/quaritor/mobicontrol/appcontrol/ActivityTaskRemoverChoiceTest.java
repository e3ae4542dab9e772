package net.quaritor.mobicontrol.appcontrol;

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
 * The task remover that the kiosk's recent apps cleaner uses, as the registry chooses it by platform: from
 * Android 9 through the activity manager's service, on Android 5.1 to 8.1 through ActivityManager's hidden
 * removeTask, below that none (Robolectric runs only Android 15, so the older devices are the registry's choice).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTaskRemoverChoiceTest {
    private final ToggleManager toggles = new ToggleManager(new NoOpToggleSource());

    private Class<?> chosen(int platform) {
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
            if (moduleId != null && moduleId.value().equals("activity-task-remover")) {
                assertEquals(null, found);
                found = module.getClass();
            }
        }
        return found;
    }

    @Test
    public void theTaskRemoverFollowsThePlatform() {
        assertEquals(HiddenActivityTaskRemoverModule.class, chosen(35));
        assertEquals(HiddenActivityTaskRemoverModule.class, chosen(28));
        assertEquals(Hidden27ActivityTaskRemoverModule.class, chosen(27));
        assertEquals(Hidden27ActivityTaskRemoverModule.class, chosen(22));
        assertEquals(null, chosen(21));
    }
}
