package app.elvonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Collections;
import java.util.Set;

import app.battery.ElvoNiaRecorder;
import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.FeatureStateListener;
import app.featurecontrol.PolicyStep;
import app.script.ScriptResult;
import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.foregroundservice.ForegroundService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * DisableElvoNia (keep the device out of doze) on a plain device: the "disable-elvonia" module's step,
 * walked as FeatureControlPolicy walks the feature set, starts the agent's foreground service with its
 * doze exemption (a partial wake lock held while the service runs in the foreground) and records it;
 * lifted, it stops the running service, which lets the wake lock go and leaves the foreground. On a fully managed
 * device (its "foreground-service" controller gated on provisioning) nothing starts before provisioning has completed.
 */
@RunWith(RobolectricTestRunner.class)
public class DisableElvoNiaTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private void apply(String value) {
        assertEquals(ScriptResult.OK,
                agent.get(ScriptService.class).execute("writeprivateprofstring DeviceFeature DisableElvoNia " + value));
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        agent.injector().getInstance(Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class))
                .forEach(features::refreshFeature);
    }

    /** The last intent with the given action sent to the agent's foreground service. */
    private Intent sentToForegroundService(String action) {
        Intent last = null;
        for (Intent started : shadowOf(agent.application()).getAllStartedServices()) {
            if (started.getComponent() != null && action.equals(started.getAction())
                    && ForegroundService.class.getName().equals(started.getComponent().getClassName())) {
                last = started;
            }
        }
        assertNotNull(action + " not sent to the foreground service", last);
        return last;
    }

    @Test
    public void theDozeExemptionIsTheForegroundServiceWithItsWakeLock() {
        apply("1");
        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class,
                sentToForegroundService(ForegroundService.STARTFOREGROUND_DOZEEXEMPTION_ACTION)).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("MobiControl:DozeExemptionServiceWakeLock", shadowOf(wakeLock).getTag());
        assertTrue(wakeLock.isHeld());
        assertTrue(agent.get(ElvoNiaRecorder.class).isRecorded());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(agent.application(), ForegroundService.class);
        shadowOf((ActivityManager) agent.application().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        apply("0");
        service.withIntent(sentToForegroundService(ForegroundService.STOPFOREGROUND_DOZEEXEMPTION_ACTION))
                .startCommand(0, 2);
        assertFalse(wakeLock.isHeld());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(agent.get(ElvoNiaRecorder.class).isRecorded());
    }

    /** On a fully managed device the doze exemption waits until the agent's provisioning has completed. */
    @Test
    @Config(application = AfwDeviceOwnerApplication.class)
    public void onTheDeviceOwnerItWaitsForProvisioningToComplete() {
        AfwPreferences provisioning = agent.get(AfwPreferences.class);
        provisioning.setProvisionStage(ProvisionStage.IN_PROGRESS_PROVISION);
        apply("1");
        for (Intent started : shadowOf(agent.application()).getAllStartedServices()) {
            assertFalse(started.toString(), ForegroundService.STARTFOREGROUND_DOZEEXEMPTION_ACTION.equals(started.getAction()));
        }

        provisioning.setProvisionStage(ProvisionStage.COMPLETED_PROVISION);
        apply("1");
        sentToForegroundService(ForegroundService.STARTFOREGROUND_DOZEEXEMPTION_ACTION);
    }
}
