/*
 * Enforces the DisableMockLocations policy on the mock_location secure setting through
 * PreferenceFeature. The constructor points the observer at that setting's URI, and registering
 * the observer also starts the base class polling. Reads and writes go through
 * MockLocationSetting; their FeatureControlException is logged rather than thrown, so callers of
 * the two hooks never see it.
 */
package app.featuredisable;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.featurecontrol.PreferenceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsObserverRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.MockLocationSetting;
import app.featurecontrol.TimedValueCache;
import app.settings.SettingsStorage;

/**
 * Observes the mock location setting and additionally polls it so that external changes are re-applied.
 */
public class MockLocationsSettingsFeature extends PreferenceFeature {
  private static final Logger logger = LoggerFactory.getLogger(MockLocationsSettingsFeature.class);
  /**
   * Value handed to startPolling each time the observer is registered.
   */
  private static final int RESTORE_DELAY_MS = 4000;
  private final MockLocationSetting mockLocationManager;

  @Inject
  public MockLocationsSettingsFeature(Context context,
                                      SettingsStorage settingsStorage,
                                      TimedValueCache timedValueCache,
                                      MockLocationSetting mockLocationManager,
                                      SettingsObserverRegistry settingsObserverRegistry) {
    super(context, settingsStorage, "DisableMockLocations", timedValueCache,
        true, settingsObserverRegistry);
    this.mockLocationManager = mockLocationManager;
    // Settings.Secure.getUriFor builds the content URI for the mock_location key, which is the URI
    // the base observer watches.
    setObservedUri(Settings.Secure.getUriFor("mock_location"));
  }

  @Override
  public String getToastMessage() {
    return getContext().getString(R.string.str_toast_disable_mock_locations);
  }

  @Override
  protected void registerPreferenceObserver() {
    logger.debug("- begin");
    // Base registration runs first and polling starts after it, so both mechanisms are active once
    // this returns.
    super.registerPreferenceObserver();
    super.startPolling(RESTORE_DELAY_MS);
  }

  @Override
  protected boolean isPreferenceActive(Context context) {
    boolean preferenceActive = false;
    try {
      preferenceActive = mockLocationManager.isMockLocationsEnabled();
    } catch (FeatureControlException e) {
      logger.error("- err, e=", e);
    }
    // Stays false when the read fails, so a failed read looks the same as mock locations being
    // off.
    return preferenceActive;
  }

  @Override
  protected void applyPreferenceState(Context context, boolean enabled) {
    try {
      mockLocationManager.setMockLocationsEnabled(enabled);
      logger.info("- enabled={}", enabled);
    } catch (FeatureControlException e) {
      logger.error("- err, e=", e);
    }
  }
}
