/*
 * Turns location fixes into fence events and alerts. For each fence not in cool-down it evaluates
 * the fix. Once the fence's consecutive-fix threshold is met, it stores the fix, broadcasts the
 * fence's pending edge state on the message bus and raises one alert per rule whose direction
 * matches that edge, then restarts the fence's cool-down. Ids of the rules that fired are queued
 * during the pass. After every fence has been handled, each id is expanded into a path and its
 * script is deleted through ScriptStorage; the synchronized entry point keeps one pass at a time
 * on the queue.
 */
package geofence;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.script.ScriptStorage;
import app.storage2.PathProvider;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertingFenceHandler implements FenceHandler {
    private static final Logger LOG = LoggerFactory.getLogger(AlertingFenceHandler.class);
    private final MessageBus messageBus;
    private final ScriptStorage sender;
    private final PendingAlertProcessor alertNotifier;
    private final PathProvider resolver;
    /**
     * Rule ids collected during one onLocationUpdate pass; flushPending empties it at the end of
     * that pass.
     */
    private final List<String> pendingFenceIds = new ArrayList<>();

    @Inject
    public AlertingFenceHandler(final ScriptStorage sender, final MessageBus messageBus, final PathProvider resolver, final PendingAlertProcessor alertNotifier) {
        this.sender = sender;
        this.messageBus = messageBus;
        this.resolver = resolver;
        this.alertNotifier = alertNotifier;
    }

    @Override // geofence.FenceHandler
    public synchronized void onLocationUpdate(final LocationFix newLocation, final List<Fence> fences) {
        if (fences == null || newLocation == null) {
            LOG.error("newLocation = {}, fences = {}, skipping handling of GeoFences", newLocation, fences);
            return;
        }
        for (final Fence fence : fences) {
            handleFence(newLocation, fence);
        }
        // Runs after the loop, so rules fired by several fences for the same fix are deleted
        // together.
        flushPending();
    }

    private void handleFence(final LocationFix newLocation, final Fence fence) {
        if (fence == null) {
            LOG.error("Got null fence! Skipping to allow processing of other fences.");
        } else if (!fence.isCoolingDown()) {
            // A cool-down location stored for this fence is cleared before evaluation, so it only
            // lasts until the first fix handled after the cool-down ends.
            fence.releaseStored();
            if (fence.reachedThreshold(fence.evaluateLocation(newLocation))) {
                fence.storeLocation(newLocation);
                // The pending state must be read before restartCooldown, which resets it to
                // STATE_UNKNOWN. Read afterwards, it would broadcast STATE_UNKNOWN, and since that
                // is not ENTER_EDGE the exit rules would fire.
                int pendingState = fence.getPendingState();
                sendEvent(fence.getFenceId(), pendingState);
                fireAlerts(newLocation, fence, Fence.ENTER_EDGE == pendingState);
                fence.restartCooldown();
            }
        }
    }

    private void notifyAlert(final GeoPoint geoPoint, final FenceRule fenceRule) {
        GeofenceAlert alert = GeofenceAlert.create(geoPoint, fenceRule);
        LOG.debug("NotifyDs with alert. FenceId={}, McEvent type={}, Lat={}, Long={}, rule={}", alert.getFenceId(), alert.getEvent(), alert.getLatitude(), alert.getLongitude(), fenceRule);
        this.alertNotifier.handleAlert(alert);
    }

    private void sendEvent(final int fenceId, final int state) {
        this.messageBus.sendMessage(GeofenceBroadcasts.createChangeBroadcast(fenceId, state));
    }

    private void fireAlerts(final LocationFix currentLocation, final Fence fence, final boolean enter) {
        for (FenceRule rule : fence.getRules()) {
            // Enter rules fire only when the pending state is ENTER_EDGE; any other pending state
            // selects the rules whose isEntering is false.
            if (rule.isEntering() == enter) {
                this.pendingFenceIds.add(rule.getId());
                this.notifyAlert(GeoPoint.fromLocation(currentLocation), rule);
            }
        }
    }

    private void flushPending() {
        if (!this.pendingFenceIds.isEmpty()) {
            // The ids are copied and the queue is cleared before deletion, so each id is attempted
            // once and the queue starts empty for the next pass.
            final ArrayList<String> copy = new ArrayList<>(this.pendingFenceIds);
            this.pendingFenceIds.clear();
            for (final String id : copy) {
                this.sender.deleteScript(this.resolver.expandPathTokens(id));
            }
        }
    }
}
