/*
 * Sets the device policy manager's runtime permission policy for the injected admin component to
 * auto-deny, auto-grant or prompt, with one method per value. Each method calls the policy manager
 * first and logs the policy name only after that call returns, so a call that throws leaves no log
 * line.
 */
package app.permission;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermissionPolicyManager {

    /**
     * These names appear only in log output; the value sent to the device policy manager comes
     * from the platform constants.
     */
    private static final String AUTO_GRANT_POLICY = "PERMISSION_POLICY_AUTO_GRANT";

    private static final String PROMPT_POLICY = "PERMISSION_POLICY_PROMPT";

    private static final String AUTO_DENY_POLICY = "PERMISSION_POLICY_AUTO_DENY";
    private static final Logger LOG = LoggerFactory.getLogger(PermissionPolicyManager.class);


    /**
     * The admin on whose behalf the policy is set; the platform throws SecurityException if it is
     * not a device or profile owner.
     */
    private final ComponentName adminComponent;

    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public PermissionPolicyManager(@Admin ComponentName adminComponent, DevicePolicyManager devicePolicyManager) {
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
    }

    private static void logPolicy(String policy) {
        LOG.debug("set permission policy: {}", policy);
    }

    public void setAutoDeny() {
        this.devicePolicyManager.setPermissionPolicy(this.adminComponent, DevicePolicyManager.PERMISSION_POLICY_AUTO_DENY);
        String policy = AUTO_DENY_POLICY;
        logPolicy(policy);
    }

    public void setAutoGrant() {
        this.devicePolicyManager.setPermissionPolicy(this.adminComponent, DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT);
        String policy = AUTO_GRANT_POLICY;
        logPolicy(policy);
    }

    public void setPrompt() {
        this.devicePolicyManager.setPermissionPolicy(this.adminComponent, DevicePolicyManager.PERMISSION_POLICY_PROMPT);
        String policy = PROMPT_POLICY;
        logPolicy(policy);
    }
}
