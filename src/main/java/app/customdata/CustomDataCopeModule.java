/*
 * Module variant for the COPE managed-device recipe group; everything else comes from
 * CustomDataModule.
 */
package app.customdata;

import com.google.inject.Singleton;

import app.modules.RecipeGroup;
import app.modules.ModuleId;
import app.policy.DeviceModel2;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@ModuleId("custom-data")

/**
 * The type Custom data cope module.
 */
public class CustomDataCopeModule extends CustomDataModule {


  /**
   * Replaces the parent hook so the manager resolves to DefaultCustomDataManager as one singleton.
   */
  @Override
  protected void bindCustomDataProvider() {
    bind(CustomDataManager.class).to(DefaultCustomDataManager.class).in(Singleton.class);
  }

}
