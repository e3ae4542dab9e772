package roamingsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.SyncInfo;
import android.content.SyncStatusObserver;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.FeatureStateListener;
import app.featurecontrol.PolicyStep;
import app.featurecontrol.TimedValueCache;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.start.AndroidSyncStatusShadow;
import strings.CoreStrings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * DisableRoamingSyncing on the plain device (DisableRoamingSyncModule's RoamingSyncFeature over AutoSyncPolicy): while
 * the device roams, the user turning auto-sync on again has the policy's sync status observer turn it off and tell the
 * user why (RoamingPolicyBase's roaming conflict); back on the home network, the next sync status change gives the
 * auto-sync it took back (the roaming check). Walked as FeatureControlPolicy walks the feature set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoamingAutoSyncTest.SyncObserversShadow.class)
public class RoamingAutoSyncTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void whileRoamingTheUsersAutoSyncIsTurnedOffAgain() {
        SyncObserversShadow.OBSERVERS.clear();
        ContentResolver.setMasterSyncAutomatically(true);
        TelephonyManager telephony = agent.application().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setIsNetworkRoaming(true);

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class)
                .execute("writeprivateprofstring DeviceFeature DisableRoamingSyncing 1"));
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        agent.injector().getInstance(Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class))
                .forEach(features::refreshFeature);
        assertFalse(ContentResolver.getMasterSyncAutomatically());

        ContentResolver.setMasterSyncAutomatically(true);
        syncSettingsChanged();
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals(agent.application().getString(CoreStrings.ROAMING_POLICY_REENFORCED),
                agent.get(TimedValueCache.class).getValue());

        shadowOf(telephony).setIsNetworkRoaming(false);
        syncSettingsChanged();
        assertTrue(ContentResolver.getMasterSyncAutomatically());
    }

    /** As the system's sync manager does: every status observer told of the change. */
    private static void syncSettingsChanged() {
        assertFalse(SyncObserversShadow.OBSERVERS.isEmpty());
        for (SyncStatusObserver observer : SyncObserversShadow.OBSERVERS) {
            observer.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The start's shadow, keeping the observers it is given, as Android's sync manager does. */
    @Implements(ContentResolver.class)
    public static class SyncObserversShadow extends AndroidSyncStatusShadow {
        static final List<SyncStatusObserver> OBSERVERS = new CopyOnWriteArrayList<>();

        @Implementation
        protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
            OBSERVERS.add(callback);
            return callback;
        }

        /** Robolectric leaves it to the missing content service; Android answers the first current sync. */
        @Implementation
        protected static SyncInfo getCurrentSync() {
            List<SyncInfo> syncs = ContentResolver.getCurrentSyncs();
            return syncs.isEmpty() ? null : syncs.get(0);
        }
    }
}
