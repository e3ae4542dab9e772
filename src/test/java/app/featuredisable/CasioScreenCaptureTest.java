package app.featuredisable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.provider.Settings;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Set;

import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.FeatureStateListener;
import app.featurecontrol.PolicyStep;
import app.script.ScriptResult;
import app.script.ScriptService;
import device.control.CasioWifiSettingsTest;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * DisableScreenCapture on a platform-signed Casio ("disable-screen-capture": ScreenCaptureFeature over the maker's
 * screenshot setting): 1 turns screen capture off, 0 on again; in admin mode (the administrator at the device) a 1 is
 * held back, and the policy applies it when the device is back in user mode. The server's section is walked as
 * FeatureControlPolicy walks its one set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CasioWifiSettingsTest.PlatformSignedCasio.class)
public class CasioScreenCaptureTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private Set<PolicyStep> featureSet;

    @Test
    public void screenCaptureFollowsTheSectionOutsideAdminMode() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        featureSet = agent.injector().getInstance(Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class));
        agent.awaitPipeline();
        // the agent is the device's administrator, as its admin receiver reports it
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        shadowOf(agent.application().getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        agent.get(AdminContext.class).activateAdmin();

        apply("1");
        assertEquals(0, screenshots());
        apply("0");
        assertEquals(1, screenshots());

        // entering admin mode rolls the feature set back on the payload pipeline
        assertEquals(ScriptResult.OK, scripts.execute("_adminmode on"));
        agent.awaitPipeline();
        apply("1");
        assertEquals(1, screenshots());

        // back in user mode, the feature control policy applies the section again (on the payload pipeline)
        assertEquals(ScriptResult.OK, scripts.execute("_adminmode off"));
        agent.awaitPipeline();
        assertEquals(0, screenshots());
    }

    private void apply(String value) {
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("writeprivateprofstring DeviceFeature DisableScreenCapture " + value));
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        featureSet.forEach(features::refreshFeature);
    }

    private int screenshots() throws Settings.SettingNotFoundException {
        return Settings.Secure.getInt(agent.application().getContentResolver(), "screenshot_on");
    }
}
