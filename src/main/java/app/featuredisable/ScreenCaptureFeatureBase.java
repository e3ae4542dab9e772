/*
 * Enforces a screen-capture restriction that yields to remote control sessions and admin mode.
 * Message-bus handlers track whether a session is running: at start the restriction is lifted if
 * present, and at end it is re-applied when shouldFeatureBeEnabled reports true. Feature state
 * true means the injected RestrictionFeature reports capture disabled.
 */
package app.featuredisable;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.settings.SettingsKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscriptions;
import app.messagebus.Subscription;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.RestrictionFeature;
import app.settings.SettingsStorage;

@Subscriber
public abstract class ScreenCaptureFeatureBase extends SettingsBooleanFeature {
  private static final Logger logger = LoggerFactory.getLogger(ScreenCaptureFeatureBase.class);

  private final RestrictionFeature screenCaptureManager;
  private final AdminModeManager adminModeManager;
  /**
   * Written only by the two session handlers; setFeatureState reads it to defer disabling capture.
   */
  private boolean sessionActive;

  public ScreenCaptureFeatureBase(RestrictionFeature restrictionFeature, SettingsStorage settingsStorage,
                                  AdminModeManager adminModeManager, SettingsKey settingsKey) {
    super(settingsStorage, settingsKey);
    this.screenCaptureManager = restrictionFeature;
    this.adminModeManager = adminModeManager;
  }

  @Subscriptions(@Subscription("net.quaritor.mobicontrol.RC_SESSION_END"))
  void onSessionEnd() {
    // Cleared before re-applying, because setFeatureState(true) would otherwise still see an
    // active session and skip the restriction.
    sessionActive = false;
    try {
      if (shouldFeatureBeEnabled()) {
        logger.debug("Restoring restriction for DisableScreenCapture");
        setFeatureState(true);
      }
    } catch (FeatureControlException e) {
      logger.error("Error changing state to enabled", e);
    }
  }

  @Subscriptions(@Subscription("net.quaritor.mobicontrol.RC_SESSION_START"))
  void onSessionStart() {
    // Set first so that any setFeatureState(true) arriving during the session is deferred.
    sessionActive = true;
    try {
      if (currentFeatureState()) {
        logger.debug("Temporarily removing restriction for DisableScreenCapture");
        setFeatureState(false);
      }
    } catch (FeatureControlException e) {
      logger.error("Error changing state to disabled", e);
    }
  }

  @Override
  public void setFeatureState(boolean disabled) throws FeatureControlException {
    if (!disabled) {
      screenCaptureManager.enable();
    } else {
      // cannot disable while in admin mode or while a remote control session is active
      if (adminModeManager.isAdminMode() || sessionActive) {
        logger.debug("Screen Capture will be disabled when RC done and in User Mode");
        // Returns normally, so callers cannot tell the restriction was not applied; in this class,
        // onSessionEnd is what re-applies it.
        return;
      }
      screenCaptureManager.disable();
    }
  }

  @Override
  public Boolean currentFeatureState() throws FeatureControlException {
    return !screenCaptureManager.isEnabled();
  }
}
