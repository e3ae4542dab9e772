/*
 * Tracks one polygon fence by classifying each fix as inside or outside, turning a change of side
 * into ENTER_EDGE or EXIT_EDGE, and counting the following fixes that confirm that edge until the
 * configured number of consecutive points is reached. Callers check isCoolingDown, call
 * releaseStored, pass the result of evaluateLocation to reachedThreshold, and on success read
 * getPendingState before restartCooldown clears the count and the pending state. In this class the
 * value 0 marks a fix inside the polygon and 1 a fix outside. Near the boundary, within the
 * accuracy padding, the previous side is kept and saved to GeofenceSettings, where a newly built
 * Fence with the same id loads it.
 */
package geofence;

import app.util2.Preconditions2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Fence {
    public static final int STATE_OUT = 0;
    public static final int STATE_IN = 1;
    public static final int ENTER_EDGE = 2;
    public static final int EXIT_EDGE = 3;
    public static final int STATE_UNKNOWN = 4;
    private static final Logger LOG = LoggerFactory.getLogger(Fence.class);

    private final int fenceId;
    private final List<GeoPoint> vertices;
    private final GeofenceSettings storage;
    private final boolean edgeDetection;
    private int pendingState;
    private final List<FenceRule> rules;
    /**
     * Epoch milliseconds of the last threshold hit; the initial 0 makes the cool-down already
     * elapsed on the first check.
     */
    private long cooldownStart;
    /**
     * Set while fixes fall within the padding of the boundary, so the stored side is cleared once
     * a fix lands clear of it.
     */
    private boolean edgeCollisionPending;
    private int transitionCount;
    private GeoPoint lastLocation;
    private boolean locationStored;
    /**
     * Last resolved side, 0 inside and 1 outside; STATE_UNKNOWN until it is first loaded or set.
     */
    private int state;

    public Fence(final int id, final GeofenceSettings storage, final List<GeoPoint> vertices, final GeoPoint initialLocation, final boolean edgeDetection) {
        this.state = STATE_UNKNOWN;
        Preconditions2.checkNotNullWithMessage(vertices, "Fence parameter vertices can't be null.");
        this.fenceId = id;
        this.storage = storage;
        this.vertices = vertices;
        this.lastLocation = initialLocation;
        this.edgeDetection = edgeDetection;
        this.rules = new ArrayList<>();
        this.cooldownStart = 0L;
        this.transitionCount = 0;
        this.pendingState = STATE_UNKNOWN;
        LOG.debug("Id: {} AccuracyPadding: {}", id, storage.getAccuracyPadding());
    }

    /**
     * Loads the side lazily on first use and returns true for the value 0, which this class uses
     * for inside.
     */
    private boolean wasInside() {
        if (STATE_UNKNOWN == state) {
            state = loadLastState();
        }
        return state == STATE_OUT;
    }

    private boolean isEntering(final int newState) {
        return newState == STATE_OUT && pendingState == ENTER_EDGE;
    }

    private boolean isExiting(final int newState) {
        return newState == STATE_IN && pendingState == EXIT_EDGE;
    }

    /**
     * A fix near the boundary keeps the previous side instead of running the polygon test, so
     * jitter along an edge produces no crossings.
     */
    private boolean resolveInside(final LocationFix newGeoLocation, final boolean wasInside, final boolean inside) {
        if (!inside) {
            return GeoMath.isPointInPolygon(GeoPoint.fromLocation(newGeoLocation), vertices);
        }
        return wasInside;
    }

    private int loadLastState() {
        final int result = storage.getLastLocationInFenceValue(fenceId);
        if (STATE_UNKNOWN == result) {
            LOG.debug("Previous point was not edge collision. Recalculating lastLocationInFenceState.");
            // Nothing stored means no edge collision was pending, so the side is recomputed from
            // the last known location.
            return GeoMath.isPointInPolygon(lastLocation, vertices) ? STATE_OUT : STATE_IN;
        }
        LOG.debug("Previous point was edge collision. Loading lastLocationInFenceState from storage.");
        return result;
    }

    private void resetTransition() {
        this.transitionCount = 0;
        this.pendingState = STATE_UNKNOWN;
    }

    private boolean isTransition(final int currentState) {
        return isEntering(currentState) || isExiting(currentState);
    }

    private void updateEdgeCollision(final boolean inside, final int currentState) {
        if (inside) {
            LOG.debug("Edge collision occurred for fence {}. Storing result", fenceId);
            storage.storeLastLocationInFence(fenceId, currentState);
            edgeCollisionPending = true;
        } else if (edgeCollisionPending) {
            LOG.debug("Edge collision over for fence {}. Clearing result", fenceId);
            storage.clearLastLocationInFence(fenceId);
            edgeCollisionPending = false;
        }
    }

    void addRule(final FenceRule rule) {
        rules.add(rule);
    }

    // Returns the current state, or an enter/exit edge when the position crossed the fence
    public int evaluateLocation(final LocationFix newLocation) {
        final boolean wasInside = lastLocation != null && wasInside();
        // Here inside means within the padded distance of the boundary; with edgeDetection true
        // this check is skipped and every fix goes straight to the point-in-polygon test.
        final boolean inside = !edgeDetection && isInside(newLocation);
        final boolean isInPolygon = resolveInside(newLocation, wasInside, inside);
        // Example: previously inside (wasInside true), and the new fix is clear of the boundary
        // and outside the polygon; isInPolygon is false, state becomes 1, and the branch below
        // turns it into EXIT_EDGE.
        int state = !isInPolygon ? 1 : 0;
        updateEdgeCollision(inside, state);
        // Without a previous location the fix only sets the side, so the first fix never yields an
        // edge.
        if (lastLocation == null) {
            LOG.info("No alert triggered for first location after rule applied");
        } else if (wasInside && !isInPolygon) {
            state = EXIT_EDGE;
        } else if (!wasInside && isInPolygon) {
            state = ENTER_EDGE;
        }
        updateLastLocation(newLocation, isInPolygon);
        return state;
    }

    public boolean containsPoint(final GeoPoint p) {
        return GeoMath.isPointInPolygon(p, vertices);
    }

    public void releaseStored() {
        if (locationStored) {
            storage.clearCooldownGeolocation(fenceId);
            locationStored = false;
        }
    }

    public void storeLocation(final LocationFix loc) {
        storage.storeCooldownGeolocation(fenceId, GeoPoint.fromLocation(loc));
        locationStored = true;
    }

    int getTransitionCount() {
        return transitionCount;
    }

    /**
     * Example with getConsecutivePoints 3: an ENTER_EDGE sets the count to 1 and the pending state
     * to ENTER_EDGE. Later fixes with value 0 raise it to 2 and then 3, while a fix with value 1
     * leaves it unchanged. Any new edge restarts the count at 1.
     */
    int countTransition(final int currentState) {
        if (currentState == ENTER_EDGE || currentState == EXIT_EDGE) {
            transitionCount = 1;
            pendingState = currentState == ENTER_EDGE ? ENTER_EDGE : EXIT_EDGE;
            return transitionCount;
        }
        // With a setting of 1 or less the edge alone is enough, so the count is left as it is.
        if (storage.getConsecutivePoints() <= 1 || !isTransition(currentState)) {
            return transitionCount;
        }
        ++transitionCount;
        return transitionCount;
    }

    public int getFenceId() {
        return fenceId;
    }

    int getPendingState() {
        return pendingState;
    }

    public List<FenceRule> getRules() {
        return rules;
    }

    long cooldownElapsed() {
        return System.currentTimeMillis() - cooldownStart;
    }

    boolean isInside(final LocationFix loc) {
        return GeoMath.isNearPolygon(
            loc,
            (double) storage.getAccuracyPadding(),
            vertices
        );
    }

    public boolean isCoolingDown() {
        // Example: a 60 s cool-down and an alert 30 s ago give 30000 < 60000, so the fence is
        // skipped.
        final long cooldownMs = TimeUnit.SECONDS.toMillis(storage.getFenceCooldownTime());
        final boolean coolingDown = cooldownElapsed() < cooldownMs;
        if (coolingDown) {
            LOG.debug("Ignoring location update for fence {}, it generated an enter/exit alert {} seconds ago.", fenceId, TimeUnit.MILLISECONDS.toSeconds(cooldownElapsed()));
        }
        return coolingDown;
    }

    public void restartCooldown() {
        LOG.debug("Restarting fence {} cool-down", fenceId);
        setCooldownStart(System.currentTimeMillis());
        resetTransition();
    }

    public boolean reachedThreshold(final int currentState) {
        // A setting of 0 or less is met by every fix, since the count never drops below 0.
        return countTransition(currentState) >= storage.getConsecutivePoints();
    }

    void setCooldownStart(final long cooldownStart) {
        this.cooldownStart = cooldownStart;
    }

    /**
     * The parameter holds the newly resolved side. The side is refreshed on every call, even when
     * the location is null.
     */
    void updateLastLocation(final LocationFix loc, final boolean wasInside) {
        if (loc == null) {
            lastLocation = null;
        } else {
            lastLocation = GeoPoint.fromLocation(loc);
        }
        state = !wasInside ? 1 : 0;
    }
}
