package app.location;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;

import comm.messages.LocationMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.foregroundservice.ForegroundService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * While the server tracks the device's GPS (message 35, command 5) the agent runs its foreground service: the location
 * provider's controller (ForegroundServiceLegacyController, API 26+) sends it a plain start, one counted request. The
 * server's stop (command 6) sends the matching stop; the service stays in the foreground 30 s more (a start in that time
 * would keep it) and then leaves the foreground and stops itself.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingForegroundServiceTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void trackingHoldsTheForegroundServiceUntilThirtySecondsAfterItsStop() throws Exception {
        shadowOf(agent.application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(agent.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(agent.application().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> control = ServerCheckInTest.connect(agent, server);
            server.send(new LocateMessageTest.ServerTrackingMsg(LocationMsg.CMD_START_TRACKING, 1, 65_000));
            ServerCheckInTest.await(() -> sent(ForegroundService.STARTFOREGROUND_ACTION) != null);
            ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class,
                    sent(ForegroundService.STARTFOREGROUND_ACTION)).create().startCommand(0, 1);
            assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = new ComponentName(agent.application(), ForegroundService.class);
            shadowOf((ActivityManager) agent.application().getSystemService(Context.ACTIVITY_SERVICE))
                    .setServices(Collections.singletonList(running));
            server.send(new LocateMessageTest.ServerTrackingMsg(LocationMsg.CMD_STOP_TRACKING, 0, 0));
            ServerCheckInTest.await(() -> sent(ForegroundService.STOPFOREGROUND_ACTION) != null);
            service.withIntent(sent(ForegroundService.STOPFOREGROUND_ACTION)).startCommand(0, 2);

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
            assertFalse(shadowOf(service.get()).isForegroundStopped());
            assertFalse(shadowOf(service.get()).isStoppedBySelf());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(shadowOf(service.get()).isForegroundStopped());
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            control.destroy();
        }
    }

    /** The last intent with the given action sent to the agent's foreground service, or null. */
    private Intent sent(String action) {
        Intent last = null;
        for (Intent started : shadowOf(agent.application()).getAllStartedServices()) {
            if (started.getComponent() != null && action.equals(started.getAction())
                    && ForegroundService.class.getName().equals(started.getComponent().getClassName())) {
                last = started;
            }
        }
        return last;
    }
}
