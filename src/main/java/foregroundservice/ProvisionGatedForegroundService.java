package foregroundservice;

import android.content.Context;

import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;

import javax.inject.Inject;

/**
 * Doze exemption foreground service controller that only acts once provisioning is completed.
 */
public class ProvisionGatedForegroundService extends DozeExemptionForegroundService {

    private final AfwPreferences provisionState;

    @Inject
    public ProvisionGatedForegroundService(final Context context, final AfwPreferences provisionState) {
         super(context);

         this.provisionState = provisionState;
    }

    /**
     * Starts the doze exemption service only after provisioning has completed. Before that, this
     * does nothing and isEnabled() stays false.
     */
    @Override
    public void enable() {
         if (isProvisionCompleted()) {
             startDozeExemptionService();
         }
    }

    @Override
    public void disable() {
         // The same provisioning gate applies to stopping, so disable() does nothing before
         // provisioning completes.
         if (isProvisionCompleted()) {
             stopDozeExemptionService();
         }
     }

    /**
      * Method for checking provision is completed
      *
      * @return true if provision is completed else false
      */
     protected boolean isProvisionCompleted() {
         // Compares the stored stage number with the completed stage number for exact equality.
         // Any other stage counts as not completed.
         return ProvisionStage.COMPLETED_PROVISION.getStage() ==  provisionState.getProvisionStage();
     }


}
