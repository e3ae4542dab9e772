/*
 * Applies the "DisableElvoNia" setting through the foreground service base class, using the same
 * key and flags as the battery optimization variant, and records a start or stop after each
 * change.
 */
package app.elvonia;

import com.google.inject.Inject;

import app.battery.ElvoNiaRecorder;

import app.settings.SettingsStorage;

import foregroundservice.ForegroundServiceController;
import foregroundservice.ForegroundServiceFeatureBase;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public class DisableElvoNiaFeature extends ForegroundServiceFeatureBase {
   private final ElvoNiaRecorder elvoNiaManager;

   @Inject
   public DisableElvoNiaFeature(SettingsStorage settingsStorage, ForegroundServiceController serviceHandler, ElvoNiaRecorder elvoNiaManager) {
      super(settingsStorage, serviceHandler, DeviceFeature.createKey("DisableElvoNia"), true, true);
      this.elvoNiaManager = elvoNiaManager;
   }

   @Override
   protected void setFeatureState(boolean enable) {
      // The base class applies the change first; if it throws, nothing is recorded.
      super.setFeatureState(enable);
      if (enable) {
         this.elvoNiaManager.recordStart();
      } else {
         this.elvoNiaManager.recordStop();
      }

   }
}
