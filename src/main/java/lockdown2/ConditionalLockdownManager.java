/*
 * Tracks which conditional lockdown profile should be in force and applies it through a switcher
 * supplied by the caller. A priority map is parsed from the stored comma-separated priority string
 * and holds profile ids in priority order, earliest first, each with a flag for whether it is
 * applied. initPriorityMap fills the map lazily when it is empty, and resetPriorityMap clears it.
 * updateAppliedProfile records the best candidate in appliedProfile and appliedTag.
 * applyLockdownProfile then switches to it, or to a post-auth, kiosk or null profile when none is
 * recorded, marks it applied and notifies trackers over the message bus, while
 * hasHigherPriorityLockdown reads the flags.
 */
package lockdown2;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;
import app.util2.DateUtils2;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import lockdown.AnalyticsSender;
import lockdown.BlacklistErrorHandler;
import lockdown.LockdownEventBuilder;
import lockdown.LockdownEventType;
import lockdown.KioskProfile;
import lockdown.HiddenMenuTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import app.lockdown.ProfileSwitchException;


import net.quaritor.mobicontrol.lockdown.LockdownHtmlProvider;
import net.quaritor.mobicontrol.lockdown.LockdownMode;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.text.StringsKt;

/**
 * Manager class for handling conditional lockdown profiles.
 * Conditional lockdown profiles are lockdown profiles that have conditional logic
 *
 * All public methods should be synchronized to stop potential corruption of the priority map object
 */
@Singleton
public final class ConditionalLockdownManager {
    /**
     * Source of the feature checks (home screen config type, post-auth, kiosk, snap home screen)
     * and of the conditional priority string.
     */
    private final LockdownSettingsStore lockdownStorage;
    private final LockdownHtmlProvider lockdownTemplateService;
    private final MessageBus messageBus;
    private final AnalyticsSender lockdownAnalyticsEventManager;

    /**
     * Maps each profile id to its applied flag, in the priority order of the stored string. It
     * wraps a LinkedHashMap so that iteration follows that order. initPriorityMap and
     * markProfileApplied replace the whole map, so code that iterates it must lock the instance
     * that is current at that moment.
     */
    private @NotNull Map<Integer, Boolean> priorityMap;

    /**
     * Highest-priority profile offered through updateAppliedProfile since the last reset. While it
     * is null, applyLockdownProfile falls back to the stored post-auth or kiosk profile.
     */
    private KioskProfile appliedProfile;
    /**
     * Tag that came with appliedProfile. It is passed to the switcher, and applyLockdownProfile
     * sends it as the analytics event.
     */
    private String appliedTag;

    @Inject
    public ConditionalLockdownManager(final @NotNull LockdownSettingsStore lockdownStorage,
                                      final @NotNull LockdownHtmlProvider lockdownTemplateService,
                                      final @NotNull MessageBus messageBus,
                                      final @NotNull AnalyticsSender lockdownAnalyticsEventManager) {
        this.lockdownStorage = lockdownStorage;
        this.lockdownTemplateService = lockdownTemplateService;
        this.messageBus = messageBus;
        this.lockdownAnalyticsEventManager = lockdownAnalyticsEventManager;

        // Starts empty so that the first priority lookup loads the map from storage.
        priorityMap = Collections.synchronizedMap(new LinkedHashMap<>());
    }

    /**
     * Checks if there is a higher priority lockdown mode currently active.
     *
     * @param lockdownProfile lockdown profile to be checked against
     * @return boolean flag to indicate if there is an active higher priority lockdown
     */
    public synchronized boolean hasHigherPriorityLockdown(final @NotNull KioskProfile lockdownProfile) {
        // Without a home screen config type there is no priority data, so the result is false.
        if (lockdownStorage.hasHomeScreenConfigType()) {
            initPriorityMap();
            final LockdownMode lockdownType = LockdownMode.Companion.findByProfileId(lockdownProfile.getProfileType());
            logger.debug("Checking for higher priority lockdown, lockdownProfileType: {}", lockdownType);
            logger.debug("Conditional lockdown priorityMap: {}", priorityMap);

            // Iterating a synchronized map still needs the map's own lock, otherwise a concurrent
            // put or clear could break the loop.
            synchronized (priorityMap) {
                // Walks the ids in priority order. If the checked profile comes first, nothing
                // above it is applied; if an applied entry comes first, a higher one is active.
                // Example with "4,1,2" and 1 applied: checking 2 visits 4 (not applied), then 1
                // (applied), and returns true, while checking 4 returns false at once. A profile
                // missing from the map is outranked by any applied entry.
                for (Map.Entry<Integer, Boolean> entry : priorityMap.entrySet()) {
                    final int mode = entry.getKey();
                    final boolean isApplied = entry.getValue();

                    if (mode == lockdownProfile.getProfileType()) {
                        return false;
                    } else if (isApplied) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Clears the map and forgets the pending profile, so the next updateAppliedProfile call adopts
     * whatever profile it receives.
     */
    public synchronized void resetConditionalLockdownState() {
        logger.debug("Resetting conditional lockdown state");
        resetPriorityMap();
        appliedProfile = null;
        appliedTag = null;
    }

    /**
     * Clears stale applied flags first. In the conditional branch, markProfileApplied then
     * rebuilds the map with only the new profile flagged.
     */
    public synchronized void applyLockdownProfile(final BlacklistErrorHandler lockdownProfileSwitcher, final String tag) {
        resetPriorityMap();

        if (appliedProfile == null) {
            // With no pending conditional profile, a post-auth profile takes precedence over the
            // legacy kiosk profile, and if neither is enabled the switcher receives null.
            if (lockdownStorage.isPostAuthEnabled()) { // post auth profile
                final HiddenMenuTemplate lockdownProfile = lockdownTemplateService.getKioskPostAuthProfile();
                switchProfile(lockdownProfileSwitcher, lockdownProfile, tag);
                sendAnalyticEvent(lockdownProfile, LockdownEventType.LOCKDOWN_POST_AUTH_APPLIED, false);
            } else if (lockdownStorage.isKioskEnabled()) { // legacy profile
                final net.quaritor.mobicontrol.lockdown.KioskProfile lockdownProfile = lockdownTemplateService.getKioskProfile();
                switchProfile(lockdownProfileSwitcher, lockdownProfile, tag);
                sendAnalyticEvent(lockdownProfile, LockdownEventType.LOCKDOWN_GENERAL_APPLIED, false);
            } else { // no profile enabled
                switchProfile(lockdownProfileSwitcher, null, tag);
            }
        } else { // there is an existing C-L profile
            // The profile is marked applied, and trackers are told to start its mode, only when
            // the switcher did not throw ProfileSwitchException.
            if (trySwitchProfile(lockdownProfileSwitcher, appliedProfile, tag)) {
                markProfileApplied(appliedProfile);
                // Notify tracker that it can now start the mode that has been applied
                sendStartedModeNotification(appliedProfile.getProfileType());
            }

            // Here appliedTag itself is sent as the analytics event, together with the profile
            // name, whether or not the switch succeeded.
            if (lockdownStorage.isSnapHomeScreen() && appliedTag != null) {
                lockdownAnalyticsEventManager.sendAnalyticsEvent(appliedTag, appliedProfile != null ? appliedProfile.getProfileName() : null);
            }
        }
        // Trackers are asked to refresh in every branch, after any switch attempt.
        sendRefreshLockdownNotification();
    }

    /**
     * Sends a removal analytics event for the profile the template service currently reports,
     * chosen by that profile's lockdown mode.
     */
    public synchronized void reportRemovedLockdown() {
        if (lockdownStorage.isSnapHomeScreen()) {
            final KioskProfile profile = lockdownTemplateService.getProfile();
            if (profile != null) {
                final LockdownEventType eventType;

                LockdownMode mode = LockdownMode.Companion.findByProfileId(profile.getProfileType());
                
                // Each known mode maps to its own removal event. Any other mode value reaches the
                // default and throws, so a new mode needs its own case here.
                switch (mode) {
                    case BATTERY:
                        eventType = LockdownEventType.LOCKDOWN_BATTERY_REMOVED;
                        break;
                    case CELLULAR:
                        eventType = LockdownEventType.LOCKDOWN_CELLULAR_REMOVED;
                        break;
                    case DISCONNECT:
                        eventType = LockdownEventType.LOCKDOWN_DISCONNECT_REMOVED;
                        break;
                    case GEOFENCE:
                        eventType = LockdownEventType.LOCKDOWN_GEOFENCE_REMOVED;
                        break;
                    case SPEED:
                        eventType = LockdownEventType.LOCKDOWN_SPEED_REMOVED;
                        break;
                    case KIOSK:
                        eventType = LockdownEventType.LOCKDOWN_GENERAL_REMOVED;
                        break;
                    case KIOSK_POST_AUTH:
                        eventType = LockdownEventType.LOCKDOWN_POST_AUTH_REMOVED;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }

                sendAnalyticEvent(profile, eventType, true);
            }
        }
    }

    /**
     * Mark profileId (conditional lockdown profile) as applied in the priority map i.e. set Boolean value to TRUE
     *
     * @param lockdownProfile LockdownProfile object that is an instance of one of the conditional lockdown profiles
     */
    public synchronized void markProfileApplied(final @NotNull KioskProfile lockdownProfile) {
        // Does not set a flag in the current map but rebuilds the map from the stored priority
        // string. Flags set earlier are therefore dropped, and at most this profile ends up
        // applied. An id absent from the string leaves every flag false.
        if (lockdownStorage.hasHomeScreenConfigType()) {
            logger.debug("Setting applied state for profileId: {}", lockdownProfile.getProfileType());

            String priorityString = lockdownStorage.getConditionalPriority();
            priorityMap = Collections.synchronizedMap(parsePriorityMap(priorityString));
            if (!priorityMap.isEmpty() && priorityMap.containsKey(lockdownProfile.getProfileType())) {
                priorityMap.put(lockdownProfile.getProfileType(), true);
            }
        }
    }

    /**
     * Keeps the highest-priority candidate seen since the last reset. A removal clears the pending
     * profile only when the ids match.
     */
    public synchronized void updateAppliedProfile(final KioskProfile lockdownProfile, final String tag, final boolean isLockdownRemoval) {
        if (!lockdownStorage.hasHomeScreenConfigType()) {
            return;
        }

        // A null profile has a null id. During removal it matches only when nothing is pending;
        // otherwise indexOf returns -1, so it never replaces the pending profile.
        final Integer lockdownProfileId = lockdownProfile != null ? lockdownProfile.getProfileType() : null;
        logger.debug("lockdownProfileId: {}, isLockdownRemoval: {}", lockdownProfileId, isLockdownRemoval);

        if (isLockdownRemoval) {
            if (Objects.equals(lockdownProfileId, (appliedProfile != null ? Integer.valueOf(appliedProfile.getProfileType()) : null))) {
                appliedProfile = null;
                appliedTag = null;
            }
            return;
        }

        // The first candidate after a reset is accepted without consulting priorities.
        if (appliedProfile == null) {
            appliedProfile = lockdownProfile;
            appliedTag = tag;
            return;
        }

        initPriorityMap();
        final int priorityOfNewProfile;
        synchronized (priorityMap) {
            // A position in the key order is the priority: 0 is highest, and -1 means the id is
            // not listed.
            priorityOfNewProfile = CollectionsKt.indexOf(priorityMap.keySet(), lockdownProfileId);
        }
        final int priorityOfAppliedProfile;
        synchronized (priorityMap) {
            priorityOfAppliedProfile = CollectionsKt.indexOf(priorityMap.keySet(), appliedProfile.getProfileType());
        }

        // The lower index wins. With "4,1,2", a pending 2 (index 2) is replaced by a new 1 (index
        // 1), and a new unlisted id (-1) never replaces anything. An unlisted pending profile has
        // index -1, so nothing can replace it.
        if (priorityOfNewProfile >= 0 && priorityOfNewProfile < priorityOfAppliedProfile) {
            appliedProfile = lockdownProfile;
            appliedTag = tag;
        }
    }

    /**
     * Public wrapper that discards the success flag of trySwitchProfile.
     */
    public synchronized void switchProfile(final @Nullable BlacklistErrorHandler lockdownProfileSwitcher, final @Nullable KioskProfile lockdownProfile, final @Nullable String tag) {
        trySwitchProfile(lockdownProfileSwitcher, lockdownProfile, tag);
    }

    /**
     * Returns true unless the switcher throws ProfileSwitchException; a null switcher also counts
     * as success even though nothing is switched. A null tag is passed as an empty string.
     */
    private synchronized boolean trySwitchProfile(final @Nullable BlacklistErrorHandler lockdownProfileSwitcher, final @Nullable KioskProfile lockdownProfile, final @Nullable String tag) {
        try {
            if (lockdownProfileSwitcher == null) {
                logger.debug("lockdownProfileSwitcher is null, failed to switch profile");
            } else {
                lockdownProfileSwitcher.handleBlacklistError(lockdownProfile, tag == null ? "" : tag);
            }
        } catch (ProfileSwitchException e) {
            // The failure is logged and not rethrown; the returned value tells callers whether the
            // switch succeeded.
            logger.error("Failed to apply lockdown profile", e);
            return false;
        }
        return true;
    }

    /**
     * Posts to the same started-mode topic as sendStartedModeNotification, but carries a
     * RefreshLockdown flag instead of a ProfileId.
     */
    private void sendRefreshLockdownNotification() {
        if (lockdownStorage.hasHomeScreenConfigType()) {
            logger.debug("Send notifyTrackersForLockdownRefresh");
            final MessageBundle messageBundle = new MessageBundle();
            messageBundle.putBoolean("RefreshLockdown", true);
            messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.lockdown.trackers.started_mode", messageBundle));
        }
    }

    private void sendStartedModeNotification(final int profileId) {
        if (lockdownStorage.hasHomeScreenConfigType()) {
            logger.debug("Send notifyTrackersStartedModeAction - profileId: {}", profileId);
            final MessageBundle messageBundle = new MessageBundle();
            messageBundle.putInt("ProfileId", profileId);
            messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.lockdown.trackers.started_mode", messageBundle));
        }
    }

    /**
     * Clears the entries rather than replacing the map, so the next initPriorityMap finds it empty
     * and reloads from storage.
     */
    private synchronized void resetPriorityMap() {
        logger.debug("Resetting conditional lockdown priority map to empty");
        priorityMap.clear();
    }

    /**
     * lockdownProfile must be non-null because its type and name are read. The timestamp is taken
     * at send time, in UTC milliseconds.
     */
    private void sendAnalyticEvent(final KioskProfile lockdownProfile, final LockdownEventType lockdownEventType, final boolean isLockdownRemoval) {
        if (lockdownStorage.isSnapHomeScreen()) {
            logger.debug("Send analytic data - lockdownProfileId: {}, lockdownEventType: {}", lockdownProfile.getProfileType(), lockdownEventType);
            String analyticEvent = LockdownEventBuilder.instance.buildEventWithRemoval(lockdownEventType, DateUtils2.getUtcMillis(), isLockdownRemoval);
            lockdownAnalyticsEventManager.sendAnalyticsEvent(analyticEvent, lockdownProfile.getProfileName());
        }
    }

    /**
     * Loads only when the map is empty, so applied flags set by markProfileApplied survive until a
     * reset. A priority string that yields no ids leaves the map empty, so it is parsed again on
     * every call.
     */
    private void initPriorityMap() {
        if (priorityMap.isEmpty()) {
            logger.debug("Initializing conditional lockdown priority map");
            String priorityString = lockdownStorage.getConditionalPriority();
            priorityMap = Collections.synchronizedMap(parsePriorityMap(priorityString));
        } else {
            logger.debug("Conditional lockdown priority map already initialized");
        }
    }

    /**
     * Builds the priority map from the string containing Integer codes i.e. "lockdown profile priority string"
     * for the different profiles and returns the map.
     *
     * @param priorityString lockdown profile priority string containing Integer codes,
     *                expected values starting from "0th" priority onwards,
     *                each value enclosed within a ',' and no spaces i.e. "4,1,2,3"
     * @return LinkedHashMap<Integer, Boolean> key-value pair of profileId (int) and applied (boolean)
     */
    private LinkedHashMap<Integer, Boolean> parsePriorityMap(final @NotNull String priorityString) {
        logger.debug("Building priority map from value: {}", priorityString);
        // Splits on commas, trims each piece and keeps it only if it parses as an int, so "4,
        // 1,x,2" gives 4, 1, 2.
        final Iterable<String> intVals = StringsKt.split(priorityString, new String[] {","}, false, 0);
        final ArrayList<Integer> results = new ArrayList<>();

        for (String element : intVals) {
            Integer intValue = StringsKt.toIntOrNull(StringsKt.trim(element).toString());
            if (intValue != null) {
                results.add(intValue);
            }
        }

        // The capacity is derived from the id count, with a floor of 16.
        final Map<Integer, Boolean> map = new LinkedHashMap<>(RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(results, 10)), 16));

        // A duplicate id keeps its first position, because put on an existing key of a
        // LinkedHashMap does not change the order.
        for (final Integer key : results) {
            map.put(key, false);
        }

        // Returns a new LinkedHashMap copy in the same insertion order, with every flag false.
        return MapsKt.toMap(map, new LinkedHashMap<>());
    }


    /**
     * Has no members; the static Companion field holds its single instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
    private static final Logger logger = LoggerFactory.getLogger(ConditionalLockdownManager.class);
    public static final ConditionalLockdownManager.Companion Companion = new ConditionalLockdownManager.Companion();
}
