/*
 * Applies or removes a battery lockdown profile depending on the battery level and the profile's
 * time window: inside the window, a level at or below the configured threshold applies it.
 * register() stores the profile switcher, registers for battery-changed broadcasts and evaluates
 * once; each later broadcast evaluates again while the receiver stays registered. An evaluation
 * either hands the battery profile to the conditional lockdown manager, unless a higher-priority
 * lockdown holds, or disengages it. Analytics events are sent when a snap home screen is
 * configured. The batteryModeActive flag records whether the battery profile is applied, so
 * repeated broadcasts switch profiles only on transitions.
 */
package net.quaritor.mobicontrol.lockdown.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;

import lockdown.AnalyticsSender;
import lockdown.BlacklistErrorHandler;
import lockdown.KioskProfile;
import lockdown.LockdownEventBuilder;
import lockdown.LockdownEventType;

import app.schedule.SystemClock2;

import app.util2.DateUtils2;

import battery.BatteryTracker;
import battery.BatteryLockdownConfig;

import lockdown2.ConditionalLockdownManager;

import net.quaritor.mobicontrol.lockdown.LockdownHtmlProvider;
import net.quaritor.mobicontrol.lockdown.LockdownMode;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriber
public final class BatteryTrackerImpl implements BatteryTracker {

    private static final Logger logger = LoggerFactory.getLogger(BatteryTrackerImpl.class);

    private final ReceiverRegistrar receiverRegistrar;
    private final LockdownHtmlProvider lockdownTemplateService;
    private final LockdownSettingsStore lockdownStorage;
    private final Context context;
    private final SystemClock2 timeService;
    private final AnalyticsSender lockdownAnalyticsEventManager;
    private final ConditionalLockdownManager conditionalLockdownPriorityHandler;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Null intents and any other action are ignored.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent == null ? null : intent.getAction())) {
                logger.debug("Battery change event received");
                onBatteryChanged();
            }
        }
    };

    /**
     * Set by register(); evaluations that switch or disengage profiles pass it to the conditional
     * lockdown manager.
     */
    private BlacklistErrorHandler lockdownProfileSwitcher;
    /**
     * True while the battery profile counts as applied. Set by applyBatteryLockdown and
     * onTrackersStarted; cleared by register, stop, removeBatteryLockdown and the higher-priority
     * branch.
     */
    private boolean batteryModeActive;
    /**
     * Prevents double registration and gates onBatteryChanged, so broadcasts after stop() are
     * ignored.
     */
    private boolean batteryEventRegistered;

    @Inject
    public BatteryTrackerImpl(
            final ReceiverRegistrar receiverRegistrar,
            final LockdownHtmlProvider lockdownTemplateService,
            final LockdownSettingsStore lockdownStorage,
            final Context context,
            final SystemClock2 timeService,
            final AnalyticsSender lockdownAnalyticsEventManager,
            final ConditionalLockdownManager conditionalLockdownPriorityHandler
    ) {
        this.receiverRegistrar = receiverRegistrar;
        this.lockdownTemplateService = lockdownTemplateService;
        this.lockdownStorage = lockdownStorage;
        this.context = context;
        this.timeService = timeService;
        this.lockdownAnalyticsEventManager = lockdownAnalyticsEventManager;
        this.conditionalLockdownPriorityHandler = conditionalLockdownPriorityHandler;
    }

    @Override
    public void register(final BlacklistErrorHandler switcher) {
        this.lockdownProfileSwitcher = switcher;
        // Cleared before the first evaluation, so a low level applies the profile afresh instead
        // of being taken as already applied.
        this.batteryModeActive = false;
        registerBatteryReceiver();
        evaluateBatteryLockdown();
    }

    /**
     * Returns a new filter on each call.
     */
    public IntentFilter createBatteryIntentFilter() {
        return new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    }

    public boolean isBatteryLockdownActive() {
        return this.batteryModeActive;
    }

    public void onBatteryChanged() {
        if (batteryEventRegistered) {
            evaluateBatteryLockdown();
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lockdown.trackers.started_mode"))
    public void onTrackersStarted(final Message2 message) {
        // Ignored unless a home screen config type exists and battery lockdown is enabled.
        if (!lockdownStorage.hasHomeScreenConfigType() || !lockdownStorage.isBatteryEnabled()) {
            return;
        }

        // When the started profile maps to the battery mode, the flag is set so the next
        // evaluation does not switch to the profile again; other modes leave the flag unchanged.
        LockdownMode profileMode = LockdownMode.Companion.findByProfileId(message.getExtraData().getInt("ProfileId"));
        if (profileMode == LockdownMode.BATTERY) {
            logger.debug("Received notifyTrackersStartedModeAction - profileId: {}", profileMode.getProfileId());
            this.batteryModeActive = true;
        }
    }

    @Override
    public void stop() {
        this.batteryModeActive = false;
        unregisterBatteryReceiver();
    }

    /**
     * Leaves all state unchanged when battery lockdown is disabled or no battery profile exists.
     */
    private synchronized void evaluateBatteryLockdown() {
        boolean batteryLockdownEnabled = lockdownStorage.isBatteryEnabled();

        logger.debug("batteryLockdownEnabled: {}", batteryLockdownEnabled);
        logger.debug("batteryMode: {}", batteryModeActive);

        if (!batteryLockdownEnabled) {
            return;
        }

        final BatteryLockdownConfig batteryProfile = lockdownTemplateService.getBatteryProfile();
        if (batteryProfile == null) {
            return;
        }

        if (DateUtils2.isWithinTimeWindow(timeService.now(), batteryProfile.getStartTime(),
                batteryProfile.getEndTime(), batteryProfile.getEnabledDays())) {

            final int currentPercentageLevel = readBatteryLevel();
            final int minThresholdPercentageLevel = getMinThresholdPercentage();

            logger.debug("currentPercentageLevel: {}", currentPercentageLevel);
            logger.debug("minThresholdPercentageLevel: {}", minThresholdPercentageLevel);

            // Example inside the window: level 15 with threshold 20 applies the lockdown, and
            // level 25 removes it. An unreadable level is -1, which passes this test for any
            // threshold of zero or more. Outside the window the lockdown is always removed.
            if (currentPercentageLevel <= minThresholdPercentageLevel) {
                applyBatteryLockdown(batteryProfile);
            } else {
                removeBatteryLockdown(batteryProfile);
            }
        } else {
            removeBatteryLockdown(batteryProfile);
        }
    }

    private void registerBatteryReceiver() {
        logger.debug("Register isBatteryEventRegistered: {}", batteryEventRegistered);
        if (!batteryEventRegistered) {
            final IntentFilter filter = createBatteryIntentFilter();
            receiverRegistrar.registerReceiver(context, batteryReceiver, filter, Context.RECEIVER_EXPORTED);
            logger.debug("Registered for battery change event");
            batteryEventRegistered = true;
        }
    }

    private void unregisterBatteryReceiver() {
        logger.debug("Unregister isBatteryEventRegistered: {}", batteryEventRegistered);
        if (batteryEventRegistered) {
            logger.debug("Unregistered for battery change event");
            context.unregisterReceiver(batteryReceiver);
            batteryEventRegistered = false;
        }
    }

    /**
     * Under a higher-priority lockdown the flag is cleared and the profile state is updated with a
     * fresh message, without switching profiles. Otherwise the steps run once per transition:
     * report the removed lockdown, switch with the profile script, send the applied event, mark
     * the profile applied, then set the flag. If an earlier step throws, the flag stays false, so
     * the next evaluation repeats the steps.
     */
    private void applyBatteryLockdown(final BatteryLockdownConfig batteryProfile) {
        if (conditionalLockdownPriorityHandler.hasHigherPriorityLockdown(batteryProfile)) {
            this.batteryModeActive = false;

            applyLockdownState(batteryProfile, buildLockdownMessage(), false);

            logger.debug("Higher priority lockdown already applied, skip applying battery lockdown");
        } else {
            if (this.batteryModeActive) {
                logger.debug("Already in battery lockdown");
                return;
            }

            logger.debug("Applying battery lockdown");

            this.conditionalLockdownPriorityHandler.reportRemovedLockdown();
            this.conditionalLockdownPriorityHandler.switchProfile(lockdownProfileSwitcher, batteryProfile,
                    batteryProfile.getScriptFile());

            sendLockdownEvent(LockdownEventType.LOCKDOWN_BATTERY_APPLIED, readBatteryLevel(),
                    getMinThresholdPercentage(), batteryProfile.getProfileName());

            this.conditionalLockdownPriorityHandler.markProfileApplied(batteryProfile);

            this.batteryModeActive = true;
        }
    }

    /**
     * The removed state is always recorded, even if the profile was never applied. The removed
     * event and the disengage script run only while the flag is set, so they happen once per
     * transition.
     */
    private void removeBatteryLockdown(final BatteryLockdownConfig batteryProfile) {
        applyLockdownState(batteryProfile, null, true);

        if (this.batteryModeActive) {
            logger.debug("Removing battery lockdown");

            final LockdownEventType eventType = LockdownEventType.LOCKDOWN_BATTERY_REMOVED;
            final int currentPercentageLevel = readBatteryLevel();
            final int minThresholdPercentageLevel = getMinThresholdPercentage();
            // The profile name comes from a fresh lookup, and a null profile sends a null title.
            final KioskProfile currentProfile = lockdownTemplateService.getBatteryProfile();
            sendLockdownEvent(eventType, currentPercentageLevel, minThresholdPercentageLevel,
                    currentProfile == null ? null : currentProfile.getProfileName());

            this.conditionalLockdownPriorityHandler.applyLockdownProfile(lockdownProfileSwitcher,
                    batteryProfile.getScriptDisengageFile());

            this.batteryModeActive = false;
        }
    }

    private void sendLockdownEvent(final LockdownEventType eventType, final int currentPercentageLevel,
                                   final int minThresholdPercentageLevel, final String lockdownTitle) {
        // Sent only while a snap home screen is configured; the event is stamped with the current
        // UTC time.
        if (lockdownStorage.isSnapHomeScreen()) {
            final String lockdownAppBlockText = LockdownEventBuilder.instance.buildBatteryLevelEvent(eventType,
                    currentPercentageLevel, minThresholdPercentageLevel, DateUtils2.getUtcMillis());
            lockdownAnalyticsEventManager.sendAnalyticsEvent(lockdownAppBlockText, lockdownTitle);
        }
    }

    /**
     * Returns null without a snap home screen. It reads the battery level again, so the level in
     * the message can differ from the one just evaluated.
     */
    private String buildLockdownMessage() {
        return lockdownStorage.isSnapHomeScreen() ? LockdownEventBuilder.instance.buildBatteryLevelEvent(LockdownEventType.LOCKDOWN_BATTERY_APPLIED, readBatteryLevel(),
                getMinThresholdPercentage(), DateUtils2.getUtcMillis()) : null;
    }

    /**
     * Example: level 30 of scale 100 gives 30, and level 1 of scale 3 gives 33 by truncation.
     * Returns -1 when no intent comes back, or when the level or scale is missing or the scale is
     * zero.
     */
    private int readBatteryLevel() {
        final IntentFilter ifilter = createBatteryIntentFilter();

        // No receiver is passed, so only the returned intent is read.
        final Intent batteryStatus = receiverRegistrar.registerReceiver(context, null, ifilter, Context.RECEIVER_EXPORTED);
        if (batteryStatus == null) {
            logger.error("Unable to register to get intent for Intent.ACTION_BATTERY_CHANGED");
            return -1;
        }
        final int batteryAtLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int maxLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        final int levelInPercent = (batteryAtLevel >= 0) && (maxLevel > 0) ? (int) ((float) batteryAtLevel / (float) maxLevel * 100) : -1;
        return levelInPercent;
    }

    /**
     * Looks the profile up again and returns -1 when none exists.
     */
    private int getMinThresholdPercentage() {
        int minThresholdPercentageLevel = -1;
        final BatteryLockdownConfig batteryProfile = lockdownTemplateService.getBatteryProfile();
        if (batteryProfile != null) {
            minThresholdPercentageLevel = batteryProfile.getThreshold();
        }
        return minThresholdPercentageLevel;
    }

    private void applyLockdownState(final KioskProfile lockdownProfile, final String lockdownMessage, final boolean isRemoved) {
        this.conditionalLockdownPriorityHandler.updateAppliedProfile(lockdownProfile, lockdownMessage, isRemoved);
    }
}
