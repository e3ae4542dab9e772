package app.featuredisable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Set;

import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.FeatureStateListener;
import app.featurecontrol.PolicyStep;
import app.featurecontrol.TimedValueCache;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.tethering.AllTetheringRestrictionTest;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * DisableCellularData on a plain device whose agent is platform-signed ("disable-cellular-data": CellularDataFeature over
 * the telephony manager): 1 turns mobile data off, and when the user turns it on again the agent's settings observer turns
 * it off and tells the user why; 2 turns it on and keeps it on; 0 imposes nothing, the user's choice stays. The feature
 * set is walked as FeatureControlPolicy walks its one set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllTetheringRestrictionTest.PlatformSignedAgent.class)
public class CellularDataObserverTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private Set<PolicyStep> featureSet;

    @Test
    public void mobileDataFollowsTheSectionWhateverTheUserDoes() {
        TelephonyManager telephony = agent.application().getSystemService(TelephonyManager.class);
        TimedValueCache toast = agent.get(TimedValueCache.class);
        featureSet = agent.injector().getInstance(Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class));
        telephony.setDataEnabled(true);

        apply("1");
        assertFalse(telephony.isDataEnabled());
        userSetsMobileData(telephony, true);
        assertFalse(telephony.isDataEnabled());
        assertEquals(agent.application().getString(R.string.str_toast_disable_mobile_data), toast.getValue());

        apply("2");
        assertTrue(telephony.isDataEnabled());
        userSetsMobileData(telephony, false);
        assertTrue(telephony.isDataEnabled());
        assertEquals(agent.application().getString(R.string.str_toast_enable_mobile_data), toast.getValue());

        apply("0");
        userSetsMobileData(telephony, false);
        assertFalse(telephony.isDataEnabled());
    }

    private void apply(String value) {
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("writeprivateprofstring DeviceFeature DisableCellularData " + value));
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        featureSet.forEach(features::refreshFeature);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As the system's settings do: the switch, then the change of the global setting notified. */
    private void userSetsMobileData(TelephonyManager telephony, boolean on) {
        Context context = agent.application();
        telephony.setDataEnabled(on);
        Settings.Global.putInt(context.getContentResolver(), "mobile_data", on ? 1 : 0);
        context.getContentResolver().notifyChange(Settings.Global.getUriFor("mobile_data"), null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
