package lockdown2;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.schedule.SystemClock2;
import app.util2.DateUtils2;

import lockdown.AnalyticsSender;
import lockdown.BlacklistErrorHandler;
import lockdown.KioskProfile;
import lockdown.LockdownEventType;
import lockdown.TrackerController;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What the conditional lockdown trackers share (the battery tracker does the same for its profile):
 * while registered, each new reading of the condition applies the tracker's profile through the
 * lockdown feature that registered it, or removes it and goes back to the lockdown it replaced.
 * The priority between conditional lockdowns is the {@link ConditionalLockdownManager}'s; the
 * analytics events go out only for the Snap home screen. A profile that the manager applies for the tracker (once a
 * higher priority lockdown is removed) is the tracker's active profile from its started-mode message on, as the
 * battery tracker's.
 *
 * @param <P> the tracker's lockdown profile
 */
@Subscriber
public abstract class ConditionalProfileTracker<P extends KioskProfile> implements TrackerController {
    private static final Logger LOG = LoggerFactory.getLogger(ConditionalProfileTracker.class);

    protected final LockdownSettingsStore lockdownStorage;
    private final ConditionalLockdownManager conditionalLockdownManager;
    private final AnalyticsSender analyticsSender;
    private final SystemClock2 clock;

    private BlacklistErrorHandler profileSwitcher;
    private boolean registered;
    private boolean profileActive;

    protected ConditionalProfileTracker(LockdownSettingsStore lockdownStorage,
                                        ConditionalLockdownManager conditionalLockdownManager,
                                        AnalyticsSender analyticsSender, SystemClock2 clock) {
        this.lockdownStorage = lockdownStorage;
        this.conditionalLockdownManager = conditionalLockdownManager;
        this.analyticsSender = analyticsSender;
        this.clock = clock;
    }

    @Override
    public synchronized void register(BlacklistErrorHandler trackerSwitcher) {
        profileSwitcher = trackerSwitcher;
        profileActive = false;
        if (!registered) {
            registered = true;
            startWatching();
        }
    }

    @Override
    public synchronized void stop() {
        profileActive = false;
        if (registered) {
            registered = false;
            stopWatching();
        }
    }

    protected synchronized boolean isRegistered() {
        return registered;
    }

    protected synchronized boolean isProfileActive() {
        return profileActive;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lockdown.trackers.started_mode"))
    public synchronized void onTrackersStarted(final Message2 message) {
        if (!lockdownStorage.hasHomeScreenConfigType() || !isLockdownEnabled()) {
            return;
        }
        final P profile = readProfile();
        if (profile != null && message.getExtraData().getInt("ProfileId") == profile.getProfileType()) {
            profileActive = true;
        }
    }

    /** Starts the readings of the condition; each reading calls {@link #onConditionRead(boolean)}. */
    protected abstract void startWatching();

    protected abstract void stopWatching();

    /** The tracker's profile, or null when none is configured. */
    protected abstract P readProfile();

    protected abstract boolean isLockdownEnabled();

    /** Whether the lockdown applies at this time of day and week (profiles without a window: always). */
    protected boolean isWithinWindow(P profile) {
        return true;
    }

    protected final boolean isWithinWindow(long startTime, long endTime, int enabledDays) {
        return DateUtils2.isWithinTimeWindow(clock.now(), startTime, endTime, enabledDays);
    }

    protected abstract String getScriptFile(P profile);

    protected abstract String getScriptDisengageFile(P profile);

    protected abstract LockdownEventType getAppliedEvent();

    protected abstract LockdownEventType getRemovedEvent();

    /** The analytics event text for the condition's current reading. */
    protected abstract String buildEvent(LockdownEventType eventType, P profile);

    /**
     * A new reading: true when the condition for the lockdown holds. Outside the profile's time
     * window the lockdown is removed whatever the reading.
     */
    protected final synchronized void onConditionRead(boolean conditionHolds) {
        if (!registered || !isLockdownEnabled()) {
            return;
        }
        final P profile = readProfile();
        if (profile == null) {
            return;
        }
        if (conditionHolds && isWithinWindow(profile)) {
            applyProfile(profile);
        } else {
            removeProfile(profile);
        }
    }

    private void applyProfile(P profile) {
        if (conditionalLockdownManager.hasHigherPriorityLockdown(profile)) {
            profileActive = false;
            conditionalLockdownManager.updateAppliedProfile(profile, eventIfSnap(getAppliedEvent(), profile), false);
            LOG.debug("A higher priority lockdown is applied, {} is not", profile.getProfileName());
            return;
        }
        if (profileActive) {
            return;
        }
        conditionalLockdownManager.reportRemovedLockdown();
        conditionalLockdownManager.switchProfile(profileSwitcher, profile, getScriptFile(profile));
        sendEvent(getAppliedEvent(), profile);
        conditionalLockdownManager.markProfileApplied(profile);
        profileActive = true;
    }

    private void removeProfile(P profile) {
        conditionalLockdownManager.updateAppliedProfile(profile, null, true);
        if (profileActive) {
            sendEvent(getRemovedEvent(), profile);
            conditionalLockdownManager.applyLockdownProfile(profileSwitcher, getScriptDisengageFile(profile));
            profileActive = false;
        }
    }

    private String eventIfSnap(LockdownEventType eventType, P profile) {
        return lockdownStorage.isSnapHomeScreen() ? buildEvent(eventType, profile) : null;
    }

    private void sendEvent(LockdownEventType eventType, P profile) {
        final String event = eventIfSnap(eventType, profile);
        if (event != null) {
            analyticsSender.sendAnalyticsEvent(event, profile.getProfileName());
        }
    }
}
