/*
 * Keeps mobile data in line with the DisableCellularData policy by observing system settings. It
 * extends UriObserverFeature, points it at Settings.Global.CONTENT_URI, and supplies the two hooks
 * that read and write the actual state through BooleanFeatureToggle. The two message methods log
 * the feature keys and then return localized toast texts for when policy requires the feature on
 * or restricts it.
 */
package app.featuredisable;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import javax.inject.Inject;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.featurecontrol.SettingsObserverRegistry;
import net.quaritor.mobicontrol.featurecontrol.UriObserverFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.BooleanFeatureToggle;
import app.featurecontrol.TimedValueCache;
import app.settings.SettingsStorage;

public class CellularDataFeature extends UriObserverFeature {
  private static final Logger logger = LoggerFactory.getLogger(CellularDataFeature.class);

  BooleanFeatureToggle cellularDataManager;

  @Inject
  public CellularDataFeature(BooleanFeatureToggle cellularDataManager,
                             Context context,
                             SettingsStorage settingsStorage,
                             TimedValueCache timedValueCache,
                             SettingsObserverRegistry settingsObserverRegistry) {
    super(context, settingsStorage, "DisableCellularData", timedValueCache,
        settingsObserverRegistry);
    this.cellularDataManager = cellularDataManager;
  }

  @Override
  protected String getEnableMessage() {
    logger.debug("Server policies require this feature to be enabled: {}", getKeys());
    return getContext().getString(R.string.str_toast_enable_mobile_data);
  }

  @Override
  public String getRestrictMessage() {
    logger.debug("Server policies restrict the use of this feature: {}", getKeys());
    return getContext().getString(R.string.str_toast_disable_mobile_data);
  }

  @Override
  protected Uri getUriOverride() {
    // Overrides the observed URI with the Global settings table, where Android keeps the mobile
    // data setting.
    return Settings.Global.CONTENT_URI;
  }

  @Override
  protected boolean isPreferenceEnabled(Context context) {
    // The context argument is ignored; the state comes only from the injected toggle.
    return cellularDataManager.isEnabled();
  }

  @Override
  protected void applyPreferenceState(Context context, boolean enabled) {
    cellularDataManager.setEnabled(enabled);
  }
}
