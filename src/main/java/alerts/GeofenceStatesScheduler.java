/*
 * Runs timed checks for geofence states. For each state id it tracks which status, ACTIVE or
 * INACTIVE, is expected next, and schedules a GeofenceStateAction with CollectionScheduler under
 * that state id. startSchedule stores a start timestamp per status in GeofenceStateStorage.
 * resumeSchedules later uses those timestamps to recreate timers with only the remaining time.
 * reset cancels everything and clears the timestamps.
 */
package alerts;

import com.google.inject.Inject;

import app.collection.CollectionScheduler;

import app.schedule.IntervalSchedule;

import app.util2.DateUtils2;

import geofence.GeofenceStateStorage;

import kotlin.ranges.RangesKt;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GeofenceStatesScheduler {
  private final StatesProcessor statesProcessor;
  private final CollectionScheduler collectionScheduler;
  private final GeofenceStateStorage geofenceStorage;
  /**
   * Maps a state id to the status its pending schedule waits for. An entry is added only when a
   * schedule is actually registered, and cancelAllSchedules relies on it alone.
   */
  private final Map<String, StateStatus> expectedStatuses;

  /**
   * Same value as the stored-timestamp marker that resumeSchedules skips.
   */
  public static final long NO_VALUE = -1L;
  private static final long MIN_DELAY_MS = 100L;
  private static final long RESUME_TOLERANCE_MS = 10000L;
  private static final long MILLIS_PER_SECOND = 1000L;
  public static final Companion Companion = new Companion();

  private static final Logger LOG = LoggerFactory.getLogger(GeofenceStatesScheduler.class);

  @Inject
  public GeofenceStatesScheduler(
      StatesProcessor statesProcessor,
      CollectionScheduler collectionScheduler,
      GeofenceStateStorage geofenceStatesAgentStorage) {
    this.statesProcessor = statesProcessor;
    this.collectionScheduler = collectionScheduler;
    this.geofenceStorage = geofenceStatesAgentStorage;
    this.expectedStatuses = new LinkedHashMap<>();
  }

  private void cancelAllSchedules() {
    LOG.debug("Cancelling all schedules for geofence states");
    for (Map.Entry<String, StateStatus> m : expectedStatuses.entrySet()) {
      cancelSchedule(m.getKey());
    }
    expectedStatuses.clear();
  }

  private void cancelSchedule(String stateId) {
    LOG.debug("Cancelling schedule for state {}", stateId);
    collectionScheduler.removeSchedule(stateId);
  }

  private void scheduleState(
      String stateId,
      long nowMillis,
      long intervalMillis,
      StateStatus expectedStatus,
      boolean shouldUpdateStatus) {
    // The schedule ends 100 ms short of two periods. For example, a 60000 ms interval gives an end
    // of now + 119900 ms.
    IntervalSchedule intervalSchedule = new IntervalSchedule(
        stateId,
        nowMillis,
        nowMillis + 2 * intervalMillis - MIN_DELAY_MS,
        intervalMillis,
        true);

    GeofenceStateAction geofenceStateAction = new GeofenceStateAction(statesProcessor,
        geofenceStorage,
        stateId,
        expectedStatus);

    // When no timestamp was stored before, the action runs once right away and nothing is
    // scheduled. expectedStatuses stays unchanged, so a later startSchedule with the same status
    // is not short-circuited.
    if (shouldUpdateStatus) {
      LOG.debug("Initial status update for state {}", stateId);
      geofenceStateAction.onTriggered();
    } else {
      expectedStatuses.put(stateId, expectedStatus);
      collectionScheduler.schedule(intervalSchedule, geofenceStateAction);
    }
  }

  /**
   * Returns true only when neither ACTIVE nor INACTIVE has a stored timestamp for the state; the
   * first stored one found ends the loop with false.
   */
  private boolean hasNoStoredStatus(String stateId) {
    Set<StateStatus> allStatuses = SetsKt.setOf(StateStatus.ACTIVE, StateStatus.INACTIVE);
    if (allStatuses != null && allStatuses.isEmpty()) {
      return true;
    }
    for (StateStatus status : allStatuses) {
      Number stateTimestamp = geofenceStorage.getStateTimestamp(stateId, status);
      if (stateTimestamp == null) {
        continue;
      }
      return false;
    }
    return true;
  }

  public final void reset() {
    cancelAllSchedules();
    // With the timestamps cleared, the next startSchedule for a state sees no stored status and
    // evaluates immediately.
    geofenceStorage.clearStateTimestamps();
  }

  public final void resumeSchedules(Map<String, GeofenceStateData> stateToData) {
    for (Map.Entry<String, GeofenceStateData> m : stateToData.entrySet()) {
      String stateId = m.getKey();
      GeofenceStateData data = m.getValue();
      // The in time pairs with ACTIVE and the out time with INACTIVE, both in seconds. mapOf keeps
      // this order, so ACTIVE is handled first.
      Map<StateStatus, Long> statusToTimes = MapsKt.mapOf(TuplesKt.to(StateStatus.ACTIVE, data.getInTimeValue()), TuplesKt.to(StateStatus.INACTIVE, data.getOutTimeValue()));

      for (Map.Entry<StateStatus, Long> timeEntry : statusToTimes.entrySet()) {
        StateStatus expectedStatus = timeEntry.getKey();
        long intervalSeconds = timeEntry.getValue();
        long currentMillis = DateUtils2.getCurrentMillis();
        long intervalMillis = intervalSeconds * MILLIS_PER_SECOND;
        Number statusTimestamp = geofenceStorage.getStateTimestamp(stateId, expectedStatus);
        if (statusTimestamp != null) {
          long timestamp = statusTimestamp.longValue();
          // A missing timestamp or -1 means that status has no running interval to resume.
          if (timestamp != -1L) {
            // Remaining part of the interval: 60 s stored 45 s ago leaves 15 000 ms, which RangesKt.coerceAtLeast
            // combines with RESUME_TOLERANCE_MS.
            long remainingMillis = intervalMillis - (currentMillis - timestamp);
            // The delay is raised to at least 10000 ms. The 15000 ms from the example stays as it
            // is, while 4000 ms or an overdue negative value becomes 10000 ms.
            long finalDelay =
                RangesKt.coerceAtLeast(remainingMillis, RESUME_TOLERANCE_MS);
            LOG.debug("Resuming schedule for state {} and expectedStatus {}", stateId,
                expectedStatus);
            // Always scheduled and recorded, never run at once. If both statuses have timestamps,
            // both use the same state id, and INACTIVE, handled second, is the value left in
            // expectedStatuses.
            scheduleState(stateId, currentMillis, finalDelay, expectedStatus, false);
          }
        }
      }
    }
  }

  /**
   * Does nothing when the same status is already recorded for the state. hasNoStoredStatus must be
   * read before the new timestamp is written, or it would always return false. Any earlier
   * schedule for the id is removed before a new one is made.
   */
  public synchronized void startSchedule(String stateId, long intervalSeconds,
                                         StateStatus expectedStatus) {
    boolean statusMatches = expectedStatus == expectedStatuses.get(stateId);
    if (statusMatches) {
      return;
    }

    boolean hasNoStored = hasNoStoredStatus(stateId);
    cancelSchedule(stateId);
    long currentMillis = DateUtils2.getCurrentMillis();
    // This timestamp is what resumeSchedules uses to work out the remaining time.
    geofenceStorage.setStateTimestamp(stateId, expectedStatus, currentMillis);
    long intervalMillis = intervalSeconds * MILLIS_PER_SECOND;
    LOG.debug("Starting schedule for state {} and expectedStatus {}", stateId, expectedStatus);
    scheduleState(stateId, currentMillis, intervalMillis, expectedStatus, hasNoStored);
  }

  public static final class Companion {
    private Companion() {
    }
  }
}
