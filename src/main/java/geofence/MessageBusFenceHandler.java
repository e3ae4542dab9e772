/*
 * Fence handler bound by GeofenceModule. For each fence not in cool-down it evaluates the fix, and
 * when the consecutive-point threshold is reached it stores the fix, broadcasts the fence's
 * pending edge state and restarts the cool-down. A reset flag, raised at construction and by a
 * message-bus subscription, makes the next completed update also broadcast the current state of
 * every handled fence that stayed below the threshold. Both entry points are synchronized on the
 * instance, so a reset cannot land in the middle of a pass.
 */
package geofence;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public final class MessageBusFenceHandler implements FenceHandler {
    public static final Companion Companion = new Companion(null);
    private static final Logger log;
    private final MessageBus messageBus;
    /**
     * Stays true until the end of the next update that passes the null checks; an update with a
     * null fix or list returns early and leaves it set.
     */
    private boolean resetPending;

    static {
        final Logger logger = LoggerFactory.getLogger(MessageBusFenceHandler.class);
        Intrinsics.checkNotNullExpressionValue(logger, "getLogger(...)");
        log = logger;
    }

    @Inject
    public MessageBusFenceHandler(final MessageBus messageBus) {
        Intrinsics.checkNotNullParameter(messageBus, "messageBus");
        this.messageBus = messageBus;
        this.resetPending = true;
    }

    private final void handleFence(final LocationFix newLocation, final Fence fence) {
        fence.releaseStored();
        final int state = fence.evaluateLocation(newLocation);
        // On success the pending state is read before restartCooldown resets it.
        if (fence.reachedThreshold(state)) {
            fence.storeLocation(newLocation);
            this.sendEvent(fence.getFenceId(), fence.getPendingState());
            fence.restartCooldown();
        } else if (this.resetPending) {
            // After a reset the current state is published even below the threshold
            this.sendEvent(fence.getFenceId(), state);
        }
    }

    private final void sendEvent(final int fenceId, final int state) {
        this.messageBus.sendMessage(GeofenceBroadcasts.createChangeBroadcast(fenceId, state));
    }

    @Override
    public synchronized void onLocationUpdate(final LocationFix newLocation, final List<Fence> activeFences) {
        if (activeFences == null || newLocation == null) {
            log.error("newLocation = {}, fences = {}, skipping handling of GeoFences", newLocation, activeFences);
            return;
        }
        final Iterator<Fence> iterator = activeFences.iterator();
        while (iterator.hasNext()) {
            final Fence next = iterator.next();
            if (next == null) {
                log.error("Got null fence! Skipping to allow processing of other fences.");
            } else {
                // Fences in cool-down are skipped even during a reset pass, so their state is not
                // broadcast, yet the flag is still cleared after the loop.
                if (next.isCoolingDown()) {
                    continue;
                }
                this.handleFence(newLocation, next);
            }
        }
        this.resetPending = false;
    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.RESET_STATES_FENCE_HANDLER")})
    public final synchronized void resetStates() {
        this.resetPending = true;
    }

    /**
     * Has no members of its own and is reached only through the static Companion field.
     */
    public static final class Companion {
        public Companion(final DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
