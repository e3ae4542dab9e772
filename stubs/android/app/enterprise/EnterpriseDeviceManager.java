// Stand-in for the Samsung SAFE SDK (android.app.enterprise), which no registry serves: a device without the vendor's service; what is set here is kept in memory and read back.
package android.app.enterprise;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

public class EnterpriseDeviceManager {

    private final Context context;
    private boolean adminRemovable = true;
    private final ApplicationPolicy applicationPolicy = new ApplicationPolicy();
    private final BasePasswordPolicy basePasswordPolicy = new BasePasswordPolicy();
    private final BluetoothPolicy bluetoothPolicy = new BluetoothPolicy();
    private final EmailAccountPolicy emailAccountPolicy = new EmailAccountPolicy();
    private final EnterpriseVpnPolicy enterpriseVpnPolicy = new EnterpriseVpnPolicy();
    private final ExchangeAccountPolicy exchangeAccountPolicy;
    private final FirewallPolicy firewallPolicy = new FirewallPolicy();
    private final RestrictionPolicy restrictionPolicy = new RestrictionPolicy();
    private final SecurityPolicy securityPolicy = new SecurityPolicy();
    private final WifiPolicy wifiPolicy = new WifiPolicy();

    public EnterpriseDeviceManager(Context context) {
        this.context = context;
        exchangeAccountPolicy = new ExchangeAccountPolicy(context);
    }

    public boolean isAdminActive(ComponentName admin) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.isAdminActive(admin);
    }

    public boolean getAdminRemovable() {
        return adminRemovable;
    }

    public boolean setAdminRemovable(boolean removable) {
        adminRemovable = removable;
        return true;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    public BasePasswordPolicy getBasePasswordPolicy() {
        return basePasswordPolicy;
    }

    public BluetoothPolicy getBluetoothPolicy() {
        return bluetoothPolicy;
    }

    public EmailAccountPolicy getEmailAccountPolicy() {
        return emailAccountPolicy;
    }

    public EnterpriseVpnPolicy getEnterpriseVpnPolicy() {
        return enterpriseVpnPolicy;
    }

    public ExchangeAccountPolicy getExchangeAccountPolicy() {
        return exchangeAccountPolicy;
    }

    public FirewallPolicy getFirewallPolicy() {
        return firewallPolicy;
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return restrictionPolicy;
    }

    public SecurityPolicy getSecurityPolicy() {
        return securityPolicy;
    }

    public WifiPolicy getWifiPolicy() {
        return wifiPolicy;
    }
}
