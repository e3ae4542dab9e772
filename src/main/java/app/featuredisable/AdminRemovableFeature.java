/*
 * Exposes the DisableRemoveAgent setting as a boolean feature backed by DeviceAdminUserRemovable.
 * The feature state is the inverse of removability: setting it true makes the admin non-removable,
 * and reading it returns true while the admin cannot be removed. Failures while setting are
 * wrapped in FeatureControlException; failures while reading are only logged.
 */
package app.featuredisable;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceAdminUserRemovable;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

public class AdminRemovableFeature extends SettingsBooleanFeature {
  private static final Logger logger = LoggerFactory.getLogger(AdminRemovableFeature.class);

  private final DeviceAdminUserRemovable adminUserRemovable;

  @Inject
  public AdminRemovableFeature(
      DeviceAdminUserRemovable adminUserRemovable,
      SettingsStorage settingsStorage
  ) {
    super(settingsStorage, DeviceFeature.createKey("DisableRemoveAgent"));
    this.adminUserRemovable = adminUserRemovable;
  }

  protected void applyRemovableState(boolean enabled) {
    // Logs the inverted flag, so enabling the feature records false; this runs before the device
    // call and is therefore logged even if that call fails.
    LogRegistry.register(new LogEntry("DisableRemoveAgent", !enabled));
  }

  @Override
  protected void setFeatureState(boolean enabled) throws FeatureControlException {
    applyRemovableState(enabled);
    try {
      adminUserRemovable.setAdminRemovable(!enabled);
    } catch (Throwable t) {
      logger.warn("error setting state", t);
      throw new FeatureControlException(t);
    }
  }

  @Override
  public Boolean currentFeatureState() {
    try {
      return !adminUserRemovable.isAdminUserRemovable();
    } catch (Throwable t) {
      logger.warn("error getting state", t);
    }
    // Reached only after a read failure, which reports the feature as off instead of throwing.
    return Boolean.FALSE;
  }
}
