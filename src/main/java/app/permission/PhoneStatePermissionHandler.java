/*
 * Silent-grant handler for managed profiles whose pending list depends on provisioning. After
 * provisioning completes it uses the inherited rules. Before that, while the enrollment config is
 * not ready, it reports READ_PHONE_STATE if that is not granted; otherwise it reports nothing.
 */
package app.permission;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.agent.EnrollmentManager;
import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;

public class PhoneStatePermissionHandler extends SilentGrantPermissionHandler {
    // Permissions handled while provisioning has not completed yet.
    private static final String[] REQUIRED_PERMISSIONS = new String[]{"android.permission.READ_PHONE_STATE"};

    private final AfwPreferences provisioningState;
    /**
     * Fetched through a provider at call time rather than held as an instance.
     */
    private final Provider<EnrollmentManager> deviceStateProvider;

    @Inject
    public PhoneStatePermissionHandler(
            Context context,
            PermissionGrantService permissionGranter,
            AfwPreferences provisioningState,
            Provider<EnrollmentManager> deviceStateProvider,
            @Named("non essential permissions") Set<String> nonEssentialPermissions,
            PermissionResultHelper permissionResultHelper) {
        super(context, permissionGranter, nonEssentialPermissions, permissionResultHelper);
        this.provisioningState = provisioningState;
        this.deviceStateProvider = deviceStateProvider;
    }

    private List<String> getMissingRequiredPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private boolean isProvisioningIncomplete() {
        // Both must hold: the config is not ready and the provisioning stage is not completed.
        return !deviceStateProvider.get().isConfigReady() &&
                provisioningState.getProvisionStage() != ProvisionStage.COMPLETED_PROVISION.getStage();
    }

    @Override
    public List<String> getPendingPermissions() {
        if (provisioningState.getProvisionStage() == ProvisionStage.COMPLETED_PROVISION.getStage()) {
            return super.getPendingPermissions();
        }
        // The stage is already known to be incomplete here, so this check rests on isConfigReady.
        // For example, a stage in progress with the config ready gives an empty list.
        if (isProvisioningIncomplete()) {
            return getMissingRequiredPermissions();
        }
        return new ArrayList<>();
    }
}
