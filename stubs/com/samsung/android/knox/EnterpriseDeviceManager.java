// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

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
import com.samsung.android.knox.keystore.CertificateProvisioning;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.location.LocationPolicy;
import com.samsung.android.knox.lockscreen.LockscreenOverlay;
import com.samsung.android.knox.multiuser.MultiUserManager;
import com.samsung.android.knox.net.apn.ApnSettingsPolicy;
import com.samsung.android.knox.net.vpn.VpnPolicy;
import com.samsung.android.knox.net.wifi.WifiPolicy;
import com.samsung.android.knox.nfc.NfcPolicy;
import com.samsung.android.knox.restriction.PhoneRestrictionPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;
import com.samsung.android.knox.restriction.RoamingPolicy;
import com.samsung.android.knox.restriction.SPDControlPolicy;

public class EnterpriseDeviceManager {

    /** The Knox API level this stand-in reports on a Samsung device (the newest level the agent knows). */
    private static final int API_LEVEL = 29;

    private static EnterpriseDeviceManager instance;

    private final Context context;
    private boolean adminRemovable = true;
    private final java.util.Set<ComponentName> silentAdmins = new java.util.HashSet<>();
    private final ApnSettingsPolicy apnSettingsPolicy = new ApnSettingsPolicy();
    private final ApplicationPolicy applicationPolicy;
    private final BluetoothPolicy bluetoothPolicy = new BluetoothPolicy();
    private final BrowserPolicy browserPolicy = new BrowserPolicy();
    private final CertificateProvisioning certificateProvisioning = new CertificateProvisioning();
    private final DateTimePolicy dateTimePolicy = new DateTimePolicy();
    private final DeviceAccountPolicy deviceAccountPolicy;
    private final DeviceInventory deviceInventory = new DeviceInventory();
    private final DeviceSecurityPolicy deviceSecurityPolicy = new DeviceSecurityPolicy();
    private final EmailAccountPolicy emailAccountPolicy = new EmailAccountPolicy();
    private final EmailPolicy emailPolicy = new EmailPolicy();
    private final ExchangeAccountPolicy exchangeAccountPolicy;
    private final KioskMode kioskMode = new KioskMode();
    private final LocationPolicy locationPolicy = new LocationPolicy();
    private final LockscreenOverlay lockscreenOverlay = new LockscreenOverlay();
    private final MultiUserManager multiUserManager = new MultiUserManager();
    private final NfcPolicy nfcPolicy = new NfcPolicy();
    private final PasswordPolicy passwordPolicy = new PasswordPolicy();
    private final PhoneRestrictionPolicy phoneRestrictionPolicy = new PhoneRestrictionPolicy();
    private final RestrictionPolicy restrictionPolicy = new RestrictionPolicy();
    private final RoamingPolicy roamingPolicy = new RoamingPolicy();
    private final SPDControlPolicy spdControlPolicy = new SPDControlPolicy();
    private final VpnPolicy vpnPolicy = new VpnPolicy();
    private final WifiPolicy wifiPolicy = new WifiPolicy();

    private EnterpriseDeviceManager(Context context) {
        this.context = context;
        applicationPolicy = new ApplicationPolicy(context);
        deviceAccountPolicy = new DeviceAccountPolicy(context);
        exchangeAccountPolicy = new ExchangeAccountPolicy(context);
    }

    /** One manager for the process, so a setting applied through one caller is read back by another. */
    public static synchronized EnterpriseDeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new EnterpriseDeviceManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Only a Samsung device's framework carries the Knox SDK: elsewhere the method is missing, as on such a device. */
    public static int getAPILevel() {
        if (!"samsung".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            throw new NoSuchMethodError("getAPILevel: no Knox SDK on a " + android.os.Build.MANUFACTURER + " device");
        }
        return API_LEVEL;
    }

    public boolean isAdminActive(ComponentName admin) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return silentAdmins.contains(admin) || dpm != null && dpm.isAdminActive(admin);
    }

    /** Knox's hidden silent activation (the agent calls it by reflection): the admin is active from then on. */
    public void setActiveAdmin(ComponentName admin, boolean refreshing) {
        silentAdmins.add(admin);
    }

    public boolean getAdminRemovable() {
        return adminRemovable;
    }

    public boolean setAdminRemovable(boolean removable) {
        adminRemovable = removable;
        return true;
    }

    public ApnSettingsPolicy getApnSettingsPolicy() {
        return apnSettingsPolicy;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    public BluetoothPolicy getBluetoothPolicy() {
        return bluetoothPolicy;
    }

    public BrowserPolicy getBrowserPolicy() {
        return browserPolicy;
    }

    public CertificateProvisioning getCertificateProvisioning() {
        return certificateProvisioning;
    }

    public DateTimePolicy getDateTimePolicy() {
        return dateTimePolicy;
    }

    public DeviceAccountPolicy getDeviceAccountPolicy() {
        return deviceAccountPolicy;
    }

    public DeviceInventory getDeviceInventory() {
        return deviceInventory;
    }

    public DeviceSecurityPolicy getDeviceSecurityPolicy() {
        return deviceSecurityPolicy;
    }

    public EmailAccountPolicy getEmailAccountPolicy() {
        return emailAccountPolicy;
    }

    public EmailPolicy getEmailPolicy() {
        return emailPolicy;
    }

    public ExchangeAccountPolicy getExchangeAccountPolicy() {
        return exchangeAccountPolicy;
    }

    public KioskMode getKioskMode() {
        return kioskMode;
    }

    public LocationPolicy getLocationPolicy() {
        return locationPolicy;
    }

    public LockscreenOverlay getLockscreenOverlay() {
        return lockscreenOverlay;
    }

    public MultiUserManager getMultiUserManager() {
        return multiUserManager;
    }

    public NfcPolicy getNfcPolicy() {
        return nfcPolicy;
    }

    public PasswordPolicy getPasswordPolicy() {
        return passwordPolicy;
    }

    public PhoneRestrictionPolicy getPhoneRestrictionPolicy() {
        return phoneRestrictionPolicy;
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return restrictionPolicy;
    }

    public RoamingPolicy getRoamingPolicy() {
        return roamingPolicy;
    }

    public SPDControlPolicy getSPDControlPolicy() {
        return spdControlPolicy;
    }

    public VpnPolicy getVpnPolicy() {
        return vpnPolicy;
    }

    public WifiPolicy getWifiPolicy() {
        return wifiPolicy;
    }
}
