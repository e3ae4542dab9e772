package app.featurecontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionManager;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Set;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.tethering.AllTetheringRestrictionTest;
import net.quaritor.mobicontrol.start.AgentStart;
import strings.CoreStrings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/**
 * DisableRoamingDataUsage on a plain device whose agent is platform-signed (the registry's
 * "disable-roaming-feature" for such agents: RoamingFeatureModule's data roaming policy, one SIM
 * slot): the device's data roaming setting goes off, is turned off again when the user turns it on
 * (the policy's settings observer), and goes back on once the key is lifted; walked as
 * FeatureControlPolicy walks the feature set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllTetheringRestrictionTest.PlatformSignedAgent.class)
public class DataRoamingRestrictionTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private Set<PolicyStep> steps;

    // One set for the whole test, as FeatureControlPolicy holds it: the policy keeps its state.
    private void apply(String script) {
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(script));
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        if (steps == null) {
            steps = agent.injector().getInstance(Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class));
        }
        steps.forEach(features::refreshFeature);
    }

    @Test
    public void disableRoamingDataUsageTurnsDataRoamingOff() throws Exception {
        Context context = agent.application();
        shadowOf(agent.application()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                .setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo());
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, 1);

        apply("writeprivateprofstring DeviceFeature DisableRoamingDataUsage 1");
        assertEquals(0, Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING));

        // The policy watches the setting from the start's post_startup or the admin activation screen's
        // message; this set was built after the start, so it is the latter: the user turning data roaming
        // on again has it turned off, and is told why.
        agent.get(MessageBus.class).send("net.quaritor.mobicontrol.admin.onEnableSuccess");
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, 1);
        context.getContentResolver().notifyChange(Settings.Global.getUriFor(Settings.Global.DATA_ROAMING), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING));
        assertEquals(context.getString(CoreStrings.MOBILE_DATA_ROAMING_POLICY_REENFORCED), agent.get(TimedValueCache.class).getValue());

        apply("writeprivateprofstring DeviceFeature DisableRoamingDataUsage 0");
        assertEquals(1, Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING));
    }
}
