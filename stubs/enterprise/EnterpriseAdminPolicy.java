// Stand-in for the admin policy of the agent's enterprise plug-in, a platform-signed companion app that runs with the system uid: it removes another app's device admin, which only a system process may do. Here it asks the device's DevicePolicyManager, which on this host honours it.
package enterprise;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

public class EnterpriseAdminPolicy {
    private final DevicePolicyManager devicePolicyManager;

    public EnterpriseAdminPolicy(Context context) {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public void removeActiveAdmin(ComponentName admin) {
        devicePolicyManager.removeActiveAdmin(admin);
    }
}
