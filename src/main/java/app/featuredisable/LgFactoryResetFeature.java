/*
 * Singleton feature mapping the DisableFactoryReset setting onto LGMDMManager's wipe-data
 * allowance for the admin component. Feature state and allowance are inverses:
 * setFeatureState(true) logs false and calls setAllowWipeData(admin, false), after which
 * currentFeatureState returns true once the manager reports wipe as disallowed.
 */
package app.featuredisable;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

@Singleton
public class LgFactoryResetFeature extends SettingsBooleanFeature {
  private final LGMDMManager galbeRiaManager;
  private final ComponentName adminComponent;

  @Inject
  public LgFactoryResetFeature(final LGMDMManager galbeRiaManager,
                               @Admin final ComponentName adminComponent,
                               final SettingsStorage settingsStorage) {
    super(settingsStorage, DeviceFeature.createKey("DisableFactoryReset"));
    this.galbeRiaManager = galbeRiaManager;
    this.adminComponent = adminComponent;
  }

  @Override
  public void setFeatureState(final boolean disabled) {
    // The entry records whether wipe is allowed rather than the feature state, and it is written
    // before the manager call.
    LogRegistry.register(new LogEntry("DisableFactoryReset", !disabled));
    galbeRiaManager.setAllowWipeData(adminComponent, !disabled);
  }

  @Override
  public Boolean currentFeatureState() {
    // the feature state is the inverse of the wipe-data allowance
    return !galbeRiaManager.getAllowWipeData(adminComponent);
  }
}
