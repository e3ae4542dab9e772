/*
 * Legacy form of the "DisableElvoNia" feature: the foreground service base class applies each
 * change, and the recorder then logs a start on enable or a stop on disable.
 */
package app.elvonia;

import com.google.inject.Inject;

import app.battery.ElvoNiaRecorder;

import app.settings.SettingsStorage;

import foregroundservice.ForegroundServiceController;
import foregroundservice.ForegroundServiceFeatureBase;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public class DisableElvoNiaLegacyFeature extends ForegroundServiceFeatureBase {
   private final ElvoNiaRecorder elvoNiaManager;

   @Inject
   public DisableElvoNiaLegacyFeature(SettingsStorage settingsStorage, ForegroundServiceController serviceHandler, ElvoNiaRecorder elvoNiaManager) {
      // Shares the "DisableElvoNia" key with the other doze mode features, but passes false,
      // false where they pass true, true.
      super(settingsStorage, serviceHandler, DeviceFeature.createKey("DisableElvoNia"), false, false);
      this.elvoNiaManager = elvoNiaManager;
   }

   @Override
   protected void setFeatureState(boolean enable) {
      // Recording follows the base call, so an exception from the base class leaves the recorder
      // untouched.
      super.setFeatureState(enable);
      if (enable) {
         this.elvoNiaManager.recordStart();
      } else {
         this.elvoNiaManager.recordStop();
      }

   }
}
