/*
 * Two custom permission strings, one for enterprise management and one for RC management. The
 * private constructor prevents instantiation.
 */
package garvanix;

public final class EnterprisePermissions {

    private EnterprisePermissions(){}

    public static final String ENTERPRISE_MANAGEMENT_PERMISSION = "net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT";
    public static final String RC_MANAGEMENT_PERMISSION = "net.quaritor.mobicontrol.permission.MDM_USE_RC_MNGT";
}
