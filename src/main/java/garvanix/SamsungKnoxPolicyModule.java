/*
 * Exposes Knox policy objects to injection for the SAMSUNG_MDM4 and SAMSUNG_MDM401 recipes under
 * the Samsung detector group. configure gets EnterpriseDeviceManager and EnterpriseKnoxManager
 * from the constructor's context. It binds both managers, the license manager and an
 * AttestationPolicy built on the context, and binds each policy getter's result as a fixed
 * instance. Last, it calls the overridable configure(EnterpriseDeviceManager) hook with the same
 * device manager. Here that hook binds DeviceAccountPolicy, and SamsungKnoxNfcModule extends it
 * with NfcPolicy.
 */
package garvanix;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.EnterpriseKnoxManager;
import com.samsung.android.knox.accounts.DeviceAccountPolicy;
import com.samsung.android.knox.accounts.EmailAccountPolicy;
import com.samsung.android.knox.accounts.EmailPolicy;
import com.samsung.android.knox.accounts.ExchangeAccountPolicy;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.bluetooth.BluetoothPolicy;
import com.samsung.android.knox.browser.BrowserPolicy;
import com.samsung.android.knox.datetime.DateTimePolicy;
import com.samsung.android.knox.deviceinfo.DeviceInventory;
import com.samsung.android.knox.devicesecurity.DeviceSecurityPolicy;
import com.samsung.android.knox.devicesecurity.PasswordPolicy;
import com.samsung.android.knox.integrity.AttestationPolicy;
import com.samsung.android.knox.keystore.CertificatePolicy;
import com.samsung.android.knox.keystore.CertificateProvisioning;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.location.LocationPolicy;
import com.samsung.android.knox.lockscreen.LockscreenOverlay;
import com.samsung.android.knox.net.apn.ApnSettingsPolicy;
import com.samsung.android.knox.net.vpn.VpnPolicy;
import com.samsung.android.knox.net.wifi.WifiPolicy;
import com.samsung.android.knox.restriction.PhoneRestrictionPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;
import com.samsung.android.knox.restriction.RoamingPolicy;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401
})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("samsung-core")
public class SamsungKnoxPolicyModule extends AbstractModule {

    // Supplied by whoever builds the module. Both managers, the license manager and
    // AttestationPolicy are created from it.
    private final Context context;

    public SamsungKnoxPolicyModule(Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        // Each manager is fetched once and reused for all of the getters below.
        EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
        EnterpriseKnoxManager ekm = EnterpriseKnoxManager.getInstance(context);

        bind(KioskMode.class).toInstance(edm.getKioskMode());
        // This is the only policy built with new from the context rather than read from a manager,
        // so each configure run creates a fresh one.
        bind(AttestationPolicy.class).toInstance(new AttestationPolicy(context));
        bind(ApplicationPolicy.class).toInstance(edm.getApplicationPolicy());
        bind(EnterpriseDeviceManager.class).toInstance(edm);
        bind(EnterpriseKnoxManager.class).toInstance(ekm);
        bind(RestrictionPolicy.class).toInstance(edm.getRestrictionPolicy());
        bind(DeviceSecurityPolicy.class).toInstance(edm.getDeviceSecurityPolicy());
        bind(PasswordPolicy.class).toInstance(edm.getPasswordPolicy());
        bind(LocationPolicy.class).toInstance(edm.getLocationPolicy());
        bind(BluetoothPolicy.class).toInstance(edm.getBluetoothPolicy());
        bind(DeviceInventory.class).toInstance(edm.getDeviceInventory());
        bind(ExchangeAccountPolicy.class).toInstance(edm.getExchangeAccountPolicy());
        bind(LockscreenOverlay.class).toInstance(edm.getLockscreenOverlay());
        bind(BrowserPolicy.class).toInstance(edm.getBrowserPolicy());
        bind(ApnSettingsPolicy.class).toInstance(edm.getApnSettingsPolicy());
        bind(EmailAccountPolicy.class).toInstance(edm.getEmailAccountPolicy());
        bind(PhoneRestrictionPolicy.class).toInstance(edm.getPhoneRestrictionPolicy());
        bind(VpnPolicy.class).toInstance(edm.getVpnPolicy());
        bind(WifiPolicy.class).toInstance(edm.getWifiPolicy());
        bind(RoamingPolicy.class).toInstance(edm.getRoamingPolicy());
        // CertificatePolicy is the only policy read from the Knox manager instead of edm.
        bind(CertificatePolicy.class).toInstance(ekm.getCertificatePolicy());
        bind(CertificateProvisioning.class).toInstance(edm.getCertificateProvisioning());
        bind(DateTimePolicy.class).toInstance(edm.getDateTimePolicy());
        bind(EmailPolicy.class).toInstance(edm.getEmailPolicy());
        // The license manager comes from its own static getInstance, not from either manager.
        bind(EnterpriseLicenseManager.class).toInstance(EnterpriseLicenseManager.getInstance(context));

        // Runs after the base bindings. If an override binds a type that is already bound above,
        // Guice reports a duplicate binding.
        configure(edm);
    }

    // Receives the same edm used above. An override that skips super drops the DeviceAccountPolicy
    // binding.
    protected void configure(EnterpriseDeviceManager edm) {
        bind(DeviceAccountPolicy.class).toInstance(edm.getDeviceAccountPolicy());
    }
}
