/*
 * Exposes Knox policy objects to injection for the listed managed modes and the SAMSUNG_ELM recipe
 * set. configure gets EnterpriseDeviceManager and EnterpriseLicenseManager once from the context
 * given to the constructor and binds both. It then binds the result of each policy getter on the
 * device manager as a fixed instance, so each injection of a policy type gets the object fetched
 * at configure time. Compared with SamsungKnoxPolicyModule, it binds no password, browser, email,
 * attestation or certificate policy and has no subclass hook.
 */
package garvanix;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.accounts.ExchangeAccountPolicy;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.bluetooth.BluetoothPolicy;
import com.samsung.android.knox.datetime.DateTimePolicy;
import com.samsung.android.knox.deviceinfo.DeviceInventory;
import com.samsung.android.knox.devicesecurity.DeviceSecurityPolicy;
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

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeSet;
import app.policy.DeviceModel2;

/**
 * This module shares the id samsung-core with SamsungKnoxPolicyModule and SamsungKnoxNfcModule,
 * but it is selected by managed mode and recipe set, not by a detector group.
 */
@ManagedModes({
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@RecipeSet(DeviceModel2.SAMSUNG_ELM)
@ModuleId("samsung-core")
public class SamsungKnoxCoreModule extends AbstractModule {
    // The module is built by hand with a context, and configure reads that context.
    private final Context context;

    public SamsungKnoxCoreModule(Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        // The manager is fetched once, so every policy below comes from the same manager object.
        EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
        bind(EnterpriseDeviceManager.class).toInstance(edm);
        // The license manager comes from its own static getInstance, not from edm.
        bind(EnterpriseLicenseManager.class).toInstance(EnterpriseLicenseManager.getInstance(context));

        // toInstance binds the exact object that is returned. If any getter returns null, Guice
        // rejects that binding when the injector is created.
        bind(ApplicationPolicy.class).toInstance(edm.getApplicationPolicy());
        bind(RestrictionPolicy.class).toInstance(edm.getRestrictionPolicy());
        bind(ApnSettingsPolicy.class).toInstance(edm.getApnSettingsPolicy());
        bind(BluetoothPolicy.class).toInstance(edm.getBluetoothPolicy());
        bind(DateTimePolicy.class).toInstance(edm.getDateTimePolicy());
        bind(DeviceInventory.class).toInstance(edm.getDeviceInventory());
        bind(ExchangeAccountPolicy.class).toInstance(edm.getExchangeAccountPolicy());
        bind(KioskMode.class).toInstance(edm.getKioskMode());
        bind(LocationPolicy.class).toInstance(edm.getLocationPolicy());
        bind(WifiPolicy.class).toInstance(edm.getWifiPolicy());
        bind(DeviceSecurityPolicy.class).toInstance(edm.getDeviceSecurityPolicy());
        bind(CertificateProvisioning.class).toInstance(edm.getCertificateProvisioning());
        bind(PhoneRestrictionPolicy.class).toInstance(edm.getPhoneRestrictionPolicy());
        bind(VpnPolicy.class).toInstance(edm.getVpnPolicy());
        bind(RoamingPolicy.class).toInstance(edm.getRoamingPolicy());
        bind(LockscreenOverlay.class).toInstance(edm.getLockscreenOverlay());
    }
}
