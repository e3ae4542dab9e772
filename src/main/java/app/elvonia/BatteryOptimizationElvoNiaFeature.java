/*
 * Keeps the agent package on the battery optimization whitelist while the "DisableElvoNia" setting
 * is on. Enabling acquires the state store, registers for permission changes, whitelists the agent
 * if it is not yet listed and then records a start. Disabling undoes those steps and records a
 * stop. When a permission change leaves the agent off the whitelist, onPermissionChanged runs the
 * enable path again. The reported state comes from the whitelist itself, not from the stored
 * setting.
 */
package app.elvonia;

import com.google.inject.Inject;

import app.agent.QualifierAnnotation;

import app.battery.BatteryOptimizationController;
import app.battery.BatteryOptimizationException;
import app.battery.ElvoNiaRecorder;
import app.battery.ElvoNiaStateStore;

import app.featurecontrol.FeatureControlException;

import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.elvonia.BatteryOptimizationPermissionListener;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatteryOptimizationElvoNiaFeature extends SettingsBooleanFeature implements BatteryOptimizationPermissionListener.PermissionChangeListener {
   private static final Logger LOG = LoggerFactory.getLogger(BatteryOptimizationElvoNiaFeature.class);
   private final BatteryOptimizationController batteryOptimizer;
   private final BatteryOptimizationPermissionListener permissionListener;
   private final ElvoNiaStateStore optimizationHelper;
   private final ElvoNiaRecorder dozeManager;
   private final String agentPackageName;

   @Inject
   public BatteryOptimizationElvoNiaFeature(SettingsStorage settingsStorage, BatteryOptimizationController batteryOptimizer, BatteryOptimizationPermissionListener permissionListener, ElvoNiaStateStore optimizationHelper, ElvoNiaRecorder dozeManager, @QualifierAnnotation String agentPackageName) {
      // Same "DisableElvoNia" key as the foreground service variants.
      super(settingsStorage, DeviceFeature.createKey("DisableElvoNia"), true, true);
      this.batteryOptimizer = batteryOptimizer;
      this.permissionListener = permissionListener;
      this.optimizationHelper = optimizationHelper;
      this.dozeManager = dozeManager;
      this.agentPackageName = agentPackageName;
   }

   /**
    * Logs the controller's BatteryOptimizationException and rethrows it as a
    * FeatureControlException, so the rollback in setFeatureState has only one exception type to
    * catch.
    */
   private void excludeAgentFromBatteryOptimization() throws FeatureControlException {
      try {
         this.batteryOptimizer.addToWhitelist(this.agentPackageName);
      } catch (BatteryOptimizationException exception) {
         LOG.error("Error excluding agent from battery optimizations", exception);
         throw new FeatureControlException("Error excluding agent from battery optimizations", exception);
      }
   }

   private boolean isAgentExcluded() {
      return this.batteryOptimizer.isWhitelisted(this.agentPackageName);
   }

   /**
    * Runs only while registered: setFeatureState(true) registers it, and a disable or a failed
    * enable removes it. Reapplying repeats the whole enable path, so acquire and addListener run
    * again. A failure is logged and dropped here, not rethrown.
    */
   @Override
   public void onPermissionChanged() {
      if (!this.isAgentExcluded()) {
         try {
            this.setFeatureState(true);
         } catch (FeatureControlException exception) {
            LOG.error("Could not reapply feature", exception);
         }
      }

   }

   @Override
   protected void setFeatureState(boolean enable) throws FeatureControlException {
      if (enable) {
         this.optimizationHelper.acquire();
         // The listener is added before the whitelist call. If that call throws, the listener
         // is removed again, the state store is released and recordStart is skipped.
         this.permissionListener.addListener(this);
         try {
            // Skips the whitelist call when the agent is already listed; acquire, addListener and
            // recordStart still run in that case.
            if (!this.isAgentExcluded()) {
               this.excludeAgentFromBatteryOptimization();
            }
         } catch (FeatureControlException exception) {
            this.permissionListener.removeListener(this);
            this.optimizationHelper.release();
            throw exception;
         }

         // Reached only after the whitelist step succeeded or was not needed.
         this.dozeManager.recordStart();
      } else {
         // Removing the listener first stops onPermissionChanged from enabling the feature again
         // if dropping the whitelist entry raises a permission change.
         this.permissionListener.removeListener(this);
         this.batteryOptimizer.removeFromWhitelist(this.agentPackageName);
         this.optimizationHelper.release();
         this.dozeManager.recordStop();
      }

   }

   /**
    * Reports the live whitelist state, so a whitelist change made outside this class shows here
    * even when it differs from the stored setting.
    */
   @Override
   public Boolean currentFeatureState() throws FeatureControlException {
      return this.batteryOptimizer.isWhitelisted(this.agentPackageName);
   }
}
