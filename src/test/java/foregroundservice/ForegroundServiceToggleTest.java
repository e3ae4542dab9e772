package foregroundservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.FeatureStateListener;
import app.featurecontrol.PolicyStep;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.tethering.AllTetheringRestrictionTest;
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
 * foregroundservice 0|1: the server's toggle of the agent's foreground service. The setting is
 * kept (a feature-control value would win over it); on an agent that is not platform-signed the
 * toggle itself is not supported, so the service is left alone. Anything but one 0 or 1 fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceToggleTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theToggleIsKeptAndLeavesTheServiceAloneOnAnUnsignedAgent() {
        ScriptService scripts = agent.get(ScriptService.class);
        ForegroundServiceSettingStore settings = agent.get(ForegroundServiceSettingStore.class);

        assertEquals(ScriptResult.OK, scripts.execute("foregroundservice 1"));
        assertEquals(Boolean.TRUE, settings.getEnabledSetting().orNull());
        assertFalse(agent.get(ForegroundServiceController.class).isEnabled());
        // The start's own service commands (post-startup's LOAD_CONFIG) go to the control service; none to this one.
        for (Intent started : shadowOf(agent.application()).getAllStartedServices()) {
            assertFalse(started.toString(), started.getComponent() != null
                    && ForegroundService.class.getName().equals(started.getComponent().getClassName()));
        }

        assertEquals(ScriptResult.FAILED, scripts.execute("foregroundservice 2"));
        assertEquals(ScriptResult.FAILED, scripts.execute("foregroundservice"));
        assertEquals(ScriptResult.FAILED, scripts.execute("foregroundservice 1 0"));
        assertEquals(Boolean.TRUE, settings.getEnabledSetting().orNull());
    }

    /**
     * On a platform-signed agent ("enable-foreground-service": the setting's feature) the toggle drives the service:
     * 1 starts the agent's foreground service with its doze exemption, 0 stops the running service.
     */
    @Test
    @Config(application = AllTetheringRestrictionTest.PlatformSignedAgent.class)
    public void onAPlatformSignedAgentTheToggleStartsAndStopsTheService() {
        ScriptService scripts = agent.get(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("foregroundservice 1"));
        assertTrue(sentToForegroundService(ForegroundService.STARTFOREGROUND_DOZEEXEMPTION_ACTION));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(agent.application(), ForegroundService.class);
        shadowOf((ActivityManager) agent.application().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        assertEquals(ScriptResult.OK, scripts.execute("foregroundservice 0"));
        assertTrue(sentToForegroundService(ForegroundService.STOPFOREGROUND_DOZEEXEMPTION_ACTION));
    }

    /**
     * The DeviceFeature section's EnableForegroundService (feature control's step on a platform-signed agent) wins over the
     * server's toggle: with it at 0 the toggle's 1 starts nothing; at 1 the step starts the service.
     */
    @Test
    @Config(application = AllTetheringRestrictionTest.PlatformSignedAgent.class)
    public void theFeatureControlSettingWinsOverTheToggle() {
        ScriptService scripts = agent.get(ScriptService.class);
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        Set<PolicyStep> featureSet = agent.injector().getInstance(
                Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class));

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature EnableForegroundService 0"));
        featureSet.forEach(features::refreshFeature);
        assertEquals(ScriptResult.OK, scripts.execute("foregroundservice 1"));
        assertFalse(sentToForegroundService(ForegroundService.STARTFOREGROUND_DOZEEXEMPTION_ACTION));

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature EnableForegroundService 1"));
        featureSet.forEach(features::refreshFeature);
        assertTrue(sentToForegroundService(ForegroundService.STARTFOREGROUND_DOZEEXEMPTION_ACTION));
    }

    /**
     * The doze stop releases the service's wake lock once: while a plain start keeps the service running, a second
     * doze stop (the toggle's 0 sent again) finds the lock already released and leaves it alone.
     */
    @Test
    public void aSecondDozeStopWhileAPlainStartIsOutstandingReleasesNothing() {
        agent.get(ScriptService.class); // the program is started
        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class).create();
        int startId = 0;
        for (String action : new String[] {ForegroundService.STARTFOREGROUND_ACTION,
                ForegroundService.STARTFOREGROUND_DOZEEXEMPTION_ACTION,
                ForegroundService.STOPFOREGROUND_DOZEEXEMPTION_ACTION,
                ForegroundService.STOPFOREGROUND_DOZEEXEMPTION_ACTION}) {
            service.withIntent(new Intent(action)).startCommand(0, ++startId);
        }
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertFalse(wakeLock.isHeld());
    }

    private boolean sentToForegroundService(String action) {
        for (Intent started : shadowOf(agent.application()).getAllStartedServices()) {
            if (started.getComponent() != null && action.equals(started.getAction())
                    && ForegroundService.class.getName().equals(started.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }
}
