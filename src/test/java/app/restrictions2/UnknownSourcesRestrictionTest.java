package app.restrictions2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.UserManager;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Set;

import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.FeatureStateListener;
import app.featurecontrol.PolicyStep;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.tethering.AllTetheringRestrictionTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * DisableUnknownSources on a plain device whose agent is platform-signed (UserManagerUnknownSourcesFeature): the
 * platform's user restriction on installs from unknown sources, set at 1 and lifted at 0. The feature set is walked as
 * FeatureControlPolicy walks its one set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllTetheringRestrictionTest.PlatformSignedAgent.class)
public class UnknownSourcesRestrictionTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void disableUnknownSourcesIsTheUserRestriction() {
        ScriptService scripts = agent.get(ScriptService.class);
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        Set<PolicyStep> featureSet = agent.injector().getInstance(
                Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class));
        UserManager users = (UserManager) agent.application().getSystemService(Context.USER_SERVICE);

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature DisableUnknownSources 1"));
        featureSet.forEach(features::refreshFeature);
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES));

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature DisableUnknownSources 0"));
        featureSet.forEach(features::refreshFeature);
        assertFalse(users.hasUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES));
    }
}
