package net.quaritor.mobicontrol;

import android.annotation.SuppressLint;

import com.google.inject.AbstractModule;

import accessibility.AccessibilitySettingsModule;

import app.catalog.CompanionAppCatalogModule;

import app.featurecontrol.CellularDataModule;
import app.agent2.CellularIdModule;
import cellular.CellularRoamingModule;

import connectivity.AfwConnectivityModule;
import connectivity.AuthenticationGetHandler;
import connectivity.ConnectivityCheckModule;
import connectivity.ConnectivityPolicyModule;
import connectivity.ConnectivityStateModule;
import connectivity.SamsungConnectivityModule;
import wifi.WifiProxyModuleLegacy;

import device.DeviceInfo;

import devices.AfwAccountsModule;
import devices.AfwAppControlModule;
import devices.AfwAppsModule;
import devices.AfwAuthDevicesModule;
import devices.AfwAuthSettingsModule;
import devices.AfwAuthenticationModule;
import devices.AfwBrowserModule;
import devices.AfwCalendarModule;
import certificate.AfwCertificateModule;
import devices.AfwCertificateStoreModule;
import devices.AfwComplianceModule;
import devices.AfwContactsModule;
import app.collection.AfwCopeModule;
import devices.AfwCopeSettingsModule;
import devices.AfwDataWipeModule;
import devices.AfwDeviceInfoModule;
import devices.AfwDeviceOwnerModule;
import devices.AfwDeviceSettingsModule;
import devices.AfwDeviceSetupModule;
import devices.AfwEnterpriseModule;
import devices.AfwFactoryResetModule;
import devices.AfwKioskModule;
import devices.AfwLocationModule;
import devices.AfwLockScreenModule;
import devices.AfwLockTaskModule;
import devices.AfwNetworkModule;
import devices.AfwOompModule;
import devices.AfwOompSettingsModule;
import devices.AfwPolicyDevicesModule;
import app.kickoff.AfwProvisioningModule;
import devices.AfwProxyModule;
import devices.AfwResetModule;
import devices.AfwResetPasscodeModule;
import devices.AfwRestrictionsModule;
import devices.AfwSecurityModule;
import devices.AfwSecurityPolicyModule;
import devices.AfwSystemAppsModule;
import devices.AfwSystemSettingsModule;
import devices.AfwSystemUpdatesModule;
import devices.AfwTasksModule;
import devices.AfwUnknownSourcesModule;
import devices.AfwUpdatesModule;
import devices.AfwWipeModule;
import devices.BluetoothDevicesModule;
import devices.BluetoothSettingsModule;
import devices.CallBlockingModule;
import devices.CallDevicesModule;
import devices.CallLogModule;
import devices.CallSettingsModule;
import devices.ContainerModule;
import devices.DeviceAnalyticsModule;
import devices.DeviceReportingModule;
import devices.EnterpriseApnModule;
import devices.EnterpriseAppsModule;
import devices.EnterpriseAuthModule;
import devices.EnterpriseBluetoothModule;
import devices.EnterpriseBrowserModule;
import devices.EnterpriseCalendarModule;
import devices.EnterpriseCertificateModule;
import devices.EnterpriseDeviceAdminModule;
import devices.EnterpriseDeviceModule;
import devices.EnterpriseEmailModule;
import devices.EnterpriseEmailSettingsModule;
import devices.EnterpriseKeyguardModule;
import devices.EnterpriseKnoxModule;
import devices.EnterpriseKnoxPolicyModule;
import devices.EnterpriseLockModule;
import devices.EnterpriseLockScreenModule;
import devices.EnterpriseLockdownModule;
import devices.EnterpriseMessagingModule;
import devices.EnterpriseNetworkModule;
import devices.EnterprisePassCodeModule;
import devices.EnterpriseRestrictionsModule;
import devices.EnterpriseSettingsModule;
import devices.EnterpriseStorageModule;
import devices.EnterpriseUnlockModule;
import devices.EnterpriseVpnModule;
import devices.EnterpriseWifiModule;
import devices.FilesystemDevicesModule;
import devices.GarminDeviceModule;
import devices.GarminSettingsModule;
import devices.GenericResetModule;
import devices.HuaweiAppsModule;
import devices.HuaweiDeviceModule;
import devices.HuaweiSettingsModule;
import devices.KyoceraAppsModule;
import devices.KyoceraBluetoothModule;
import devices.KyoceraCallModule;
import devices.KyoceraDeviceModule;
import devices.KyoceraDisplayModule;
import devices.KyoceraLockdownModule;
import devices.KyoceraNetworkModule;
import devices.KyoceraPhoneModule;
import devices.KyoceraRestrictionModule;
import devices.KyoceraSecurityModule;
import devices.KyoceraSettingsModule;
import devices.KyoceraStorageModule;
import devices.KyoceraWifiModule;
import devices.LgAdminModule;
import devices.LgAppsModule;
import devices.LgBluetoothModule;
import devices.LgConfigurationModule;
import device.control.LgDeviceModule;
import devices.LgFeatureModule;
import devices.LgKioskModule;
import devices.LgLockModule;
import devices.LgManualBlacklistModule;
import devices.LgNetworkDevicesModule;
import devices.LgSecurityDevicesModule;
import wifi.LgWifiModule;
import devices.MdmAlertsModule;
import devices.PassCodeDevicesModule;
import devices.PicoDeviceModule;
import devices.PicoSettingsModule;
import devices.SamsungAdminRemovalModule;
import devices.SamsungAppsModule;
import devices.SamsungAuthModule;
import devices.SamsungBackupModule;
import devices.SamsungBackupSettingsModule;
import devices.SamsungCoreAccountsModule;
import devices.SamsungCoreAppsModule;
import devices.SamsungCoreCameraModule;
import devices.SamsungCoreDisplayModule;
import devices.SamsungCoreLockModule;
import garvanix.SamsungCoreModule;
import devices.SamsungCoreNetworkModule;
import devices.SamsungCoreRestrictionModule;
import devices.SamsungCoreSecurityModule;
import devices.SamsungCoreSettingsModule;
import devices.SamsungCoreVpnModule;
import devices.SamsungCoreWifiModule;
import devices.SamsungCustomAppsModule;
import devices.SamsungCustomModule;
import devices.SamsungCustomSettingsModule;
import devices.SamsungDeviceModule;
import devices.SamsungDisableAdminModule;
import devices.SamsungFirewallModule;
import devices.SamsungFirewallPolicyModule;
import devices.SamsungFirewallRulesModule;
import devices.SamsungFirewallSettingsModule;
import devices.SamsungKnoxAppsModule;
import garvanix.SamsungKnoxPolicyModule;
import devices.SamsungKnoxSettingsModule;
import devices.SamsungKnoxVpnModule;
import garvanix.SamsungLegacyModule;
import devices.SamsungPassCodeModule;
import devices.SamsungPhoneModule;
import devices.SamsungPhoneRestrictionModule;
import devices.SamsungPieAuthModule;
import devices.SamsungPieModule;
import devices.SamsungResetModule;
import devices.ScannerDeviceModule;
import devices.SonyAppsModule;
import devices.SonyBluetoothModule;
import device.control.SonyDeviceModule;
import devices.SonyLockModule;
import devices.SonyMdmAppsModule;
import devices.SonyMdmSettingsModule;
import devices.SonyNetworkModule;
import devices.SonyRestrictionModule;
import devices.SonySdCardModule;
import devices.SonySettingsModule;
import devices.SonyWifiModule;
import devices.SsidDevicesModule;
import devices.UiDevicesModule;
import devices.UiSettingsModule;
import devices.UiThemeModule;
import devices.WifiDevicesModule;

import encryption.EncryptionModule2;

import app.exchange.snapshot.SamsungExchangeSnapshotBinding;

import feature.AgentFeatureModule;
import feature.AppRunModule;
import feature.CertificateInstallModule;
import feature.CertificateStoreModule;
import feature.EnterpriseFeatureBindingsModule;
import feature.HoneywellFeatureModule;
import feature.LenovoDeviceModule;
import feature.LenovoFeatureModule;
import feature.LenovoSettingsModule;
import feature.LgNetworkModule;
import feature.LgRestrictionModule;
import feature.LgSecurityModule;
import feature.LgSettingsModule;
import lockdown.LockdownAuthenticationBindings;
import lockdown.LockdownAuthenticationModule;
import feature.PasswordAttemptsModule;
import feature.PasswordComplexityModule;
import feature.PasswordHistoryModule;
import feature.PasswordLengthModule;
import feature.PlusRestrictionModule;
import feature.PlusSettingsModule;
import feature.SamsungKnoxContainerModule;
import feature.SamsungKnoxFeatureModule;
import feature.SamsungVpnModule;
import wifi.SamsungWifiModule;
import feature.ScannerFeatureModule;
import feature.ScannerSettingsModule;

import app.modules.ModuleRegistrar;
import app.modules.ModuleRegistry;

import lockdown.AfwLockdownModule;
import lockdown.LgLockdownModule;
import lockdown.LockdownCallModule;
import lockdown.LockdownKioskModule;
import lockdown.LockdownSettingsModule;

import net.quaritor.mobicontrol.admin.Afw100SystemUpdateModule;
import net.quaritor.mobicontrol.admin.Afw60CertifiedDeviceAdminModule;
import net.quaritor.mobicontrol.admin.Afw70ManagedDeviceDeviceAdminModule;
import net.quaritor.mobicontrol.admin.Afw80ManagedDeviceDeviceAdminModule;
import net.quaritor.mobicontrol.admin.Afw80ManagedProfileDeviceAdminModule;
import net.quaritor.mobicontrol.admin.AfwCertifiedDeviceAdminModule;
import net.quaritor.mobicontrol.admin.AfwManagedDeviceDeviceAdminLifecycleModule;
import net.quaritor.mobicontrol.admin.AfwManagedDeviceMaximumPasswordPolicyModule;
import net.quaritor.mobicontrol.admin.AfwOompDevicePolicyManagerHandlerModule;
import net.quaritor.mobicontrol.admin.AfwZebraManagedDeviceMaximumPasswordPolicyModule;
import net.quaritor.mobicontrol.admin.Android110DevicePolicyManagerHandlerModule;
import net.quaritor.mobicontrol.admin.Android140DevicePolicyManagerHandlerModule;
import net.quaritor.mobicontrol.admin.Android50DevicePolicyManagerHandlerModule;
import net.quaritor.mobicontrol.admin.Android80DevicePolicyManagerHandlerModule;
import net.quaritor.mobicontrol.admin.Android90DevicePolicyManagerHandlerModule;
import net.quaritor.mobicontrol.admin.CompanionDeviceAdminModule;
import net.quaritor.mobicontrol.admin.CopeManagedDeviceMaximumPasswordPolicyModule;
import net.quaritor.mobicontrol.admin.DefaultMaximumPasswordPolicyModule;
import net.quaritor.mobicontrol.admin.DefaultSystemUpdateModule;
import net.quaritor.mobicontrol.admin.DevicePolicyManagerHandlerModule;
import net.quaritor.mobicontrol.admin.GenericDeviceAdminModule;
import net.quaritor.mobicontrol.admin.GenericDeviceRootDetectorModule;
import net.quaritor.mobicontrol.admin.HiddenActiveAdminManagerModule;
import net.quaritor.mobicontrol.admin.HuaweiDeviceAdminModule;
import net.quaritor.mobicontrol.admin.LgDeviceAdminModule;
import net.quaritor.mobicontrol.admin.LgPlus40DeviceAdminLifecycleModule;
import net.quaritor.mobicontrol.admin.NoopDisableDeviceAdminModule;
import net.quaritor.mobicontrol.admin.OompMaximumPasswordPolicyModule;
import net.quaritor.mobicontrol.admin.Plus40DeviceAdminLifecycleModule;
import net.quaritor.mobicontrol.admin.SamsungKnox30DeviceAdminModule;
import net.quaritor.mobicontrol.admin.SamsungMdmV3DeviceAdminLifecycleModule;
import net.quaritor.mobicontrol.admin.SamsungMdmV3DeviceAdminModule;
import net.quaritor.mobicontrol.admin.SonyDeviceAdminLifecycleModule;
import net.quaritor.mobicontrol.admin.SonyDeviceAdminModule;
import net.quaritor.mobicontrol.admin.SonyDeviceRootDetectorModule;
import net.quaritor.mobicontrol.admin.SotiPlus125DisableDeviceAdminModule;
import net.quaritor.mobicontrol.admin.UnlockDeviceCommandHelperModule;
import net.quaritor.mobicontrol.admin.ZebraPlus60DeviceAdminModule;
import net.quaritor.mobicontrol.appcontrol.Afw100ManagedProfileApplicationInstallationModule;
import net.quaritor.mobicontrol.appcontrol.Afw100ManagedProfileUnknownSourcesRestrictionModule;
import net.quaritor.mobicontrol.appcontrol.Afw110AppKeyPairModule;
import net.quaritor.mobicontrol.appcontrol.Afw120AppInstallationCheckManagerModule;
import net.quaritor.mobicontrol.appcontrol.Afw90ApplicationControlDataWipeModule;
import net.quaritor.mobicontrol.appcontrol.Afw90ManagedDeviceApplicationControlModule;
import net.quaritor.mobicontrol.appcontrol.AfwAppInstallationCheckManagerModule;
import net.quaritor.mobicontrol.appcontrol.AfwApplicationManagerModule;
import net.quaritor.mobicontrol.appcontrol.AfwManagedDeviceApplicationControlModule;
import net.quaritor.mobicontrol.appcontrol.AfwManagedDeviceApplicationInstallationModule;
import net.quaritor.mobicontrol.appcontrol.AfwManagedDeviceDefaultWhiteListApplicationsModule;
import net.quaritor.mobicontrol.appcontrol.AfwManagedDeviceSotiSyveTro113ApplicationControlDataWipeModule;
import net.quaritor.mobicontrol.appcontrol.AfwManagedDeviceSotiSyveTro115ApplicationControlManagerModule;
import net.quaritor.mobicontrol.appcontrol.AfwManagedProfileApplicationContainerModule;
import net.quaritor.mobicontrol.appcontrol.AfwManagedProfileApplicationControlModule;
import net.quaritor.mobicontrol.appcontrol.AfwManagedProfileApplicationInstallationModule;
import net.quaritor.mobicontrol.appcontrol.AfwManagedProfileUnknownSourcesRestrictionModule;
import net.quaritor.mobicontrol.appcontrol.AfwUnknownSourcesRestrictionModule;
import net.quaritor.mobicontrol.appcontrol.CompanionApplicationControlModule;
import net.quaritor.mobicontrol.appcontrol.Cope100ManagedProfileApplicationInstallationModule;
import net.quaritor.mobicontrol.appcontrol.Cope90ManagedProfileApplicationInstallationModule;
import net.quaritor.mobicontrol.appcontrol.CopeManagedDeviceApplicationContainerModule;
import net.quaritor.mobicontrol.appcontrol.DefaultApplicationContainerModule;
import net.quaritor.mobicontrol.appcontrol.DefaultPlusPackageManagerAdapterModule;
import net.quaritor.mobicontrol.appcontrol.GarminApplicationControlModule;
import net.quaritor.mobicontrol.appcontrol.Generic130PackageInfoManagerModule;
import net.quaritor.mobicontrol.appcontrol.Generic40LockScreenModule;
import net.quaritor.mobicontrol.appcontrol.Generic44wLockScreenModule;
import net.quaritor.mobicontrol.appcontrol.Generic90PackageManagerHelperModule;
import net.quaritor.mobicontrol.appcontrol.GenericApplicationControlDataWipeModule;
import net.quaritor.mobicontrol.appcontrol.GenericApplicationControlModule;
import net.quaritor.mobicontrol.appcontrol.GenericApplicationInstallationModule;
import net.quaritor.mobicontrol.appcontrol.GenericForegroundComponentModule;
import net.quaritor.mobicontrol.appcontrol.GenericPackageInfoManagerModule;
import net.quaritor.mobicontrol.appcontrol.GenericPackageManagerAdapterModule;
import net.quaritor.mobicontrol.appcontrol.GenericPackageManagerHelperModule;
import net.quaritor.mobicontrol.appcontrol.GenericUnknownSourcesRestrictionModule;
import net.quaritor.mobicontrol.appcontrol.Hidden27ActivityTaskRemoverModule;
import net.quaritor.mobicontrol.appcontrol.HiddenActivityTaskRemoverModule;
import net.quaritor.mobicontrol.appcontrol.HiddenClearAppCacheModule;
import net.quaritor.mobicontrol.appcontrol.HuaweiApplicationControlModule;
import net.quaritor.mobicontrol.appcontrol.GalmerioApplicationControlModule;
import net.quaritor.mobicontrol.appcontrol.GalmerioApplicationInstallationModule;
import net.quaritor.mobicontrol.appcontrol.KyocerapsApplicationControlModule;
import net.quaritor.mobicontrol.appcontrol.LgApplicationControlModule;
import net.quaritor.mobicontrol.appcontrol.LgApplicationInstallationModule;
import net.quaritor.mobicontrol.appcontrol.GalbeRiaApplicationControlDataWipeModule;
import net.quaritor.mobicontrol.appcontrol.GalbeRiaV621ApplicationControlModule;
import net.quaritor.mobicontrol.appcontrol.GalbeRiaV621ApplicationInstallationModule;
import net.quaritor.mobicontrol.appcontrol.NoopAppInstallationCheckManagerModule;
import net.quaritor.mobicontrol.appcontrol.NoopClearAppCacheModule;
import net.quaritor.mobicontrol.appcontrol.PicoAfwUnknownSourcesRestrictionModule;
import net.quaritor.mobicontrol.appcontrol.Plus71PackageManagerAdapterModule;
import net.quaritor.mobicontrol.appcontrol.Plus90ApplicationInstallationModule;
import net.quaritor.mobicontrol.appcontrol.Plus90PackageManagerAdapterModule;
import net.quaritor.mobicontrol.appcontrol.PlusApplicationControlDataWipeModule;
import net.quaritor.mobicontrol.appcontrol.PlusApplicationControlModule;
import net.quaritor.mobicontrol.appcontrol.PlusApplicationInstallationModule;
import net.quaritor.mobicontrol.appcontrol.SamsungApplicationControlDataWipeModule;
import net.quaritor.mobicontrol.appcontrol.SamsungApplicationDataBackupModule;
import net.quaritor.mobicontrol.appcontrol.SamsungApplicationInstallationInfoManagerModule;
import net.quaritor.mobicontrol.appcontrol.SamsungApplicationInstallationModule;
import net.quaritor.mobicontrol.appcontrol.SamsungApplicationManagerModule;
import net.quaritor.mobicontrol.appcontrol.SamsungMdmV3ApplicationManagementModule;
import net.quaritor.mobicontrol.appcontrol.SamsungMdmV3LauncherControlModule;
import net.quaritor.mobicontrol.appcontrol.SamsungMdmV5ApplicationManagementModule;
import net.quaritor.mobicontrol.appcontrol.SonyApplicationControlModule;
import net.quaritor.mobicontrol.appcontrol.SonyApplicationInstallationModule;
import net.quaritor.mobicontrol.appcontrol.SonyMdmV71ApplicationControlModule;
import net.quaritor.mobicontrol.appcontrol.SonyMdmV71ApplicationInstallationModule;
import net.quaritor.mobicontrol.appcontrol.SotiPlus122ClearAppCacheModule;
import net.quaritor.mobicontrol.appcontrol.ZebraEmdk80ApplicationManagerModule;
import net.quaritor.mobicontrol.appcontrol.ZebraEmdkApplicationControlDataWipeModule;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.AfwElmManualBlacklistProcessorModule;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.AfwSamsungManualBlacklistCommandModule;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.Galmerio50ManualBlacklistProcessorModule;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistCommandModule;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.Plus50ManualBlacklistProcessorModule;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingTimerManualBlacklistModule;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.SamsungManualBlacklistCommandModule;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.SamsungMdmV5ManualBlacklistProcessorModule;
import net.quaritor.mobicontrol.appcontrol.installation.GenericPackageInstallationModule;
import net.quaritor.mobicontrol.appcontrol.installation.ZebraPackageInstallationModule;
import net.quaritor.mobicontrol.auth.AdminModeModule;
import net.quaritor.mobicontrol.auth.Afw120ManagedDeviceAuthModule;
import net.quaritor.mobicontrol.auth.Afw120ManagedProfileAuthModule;
import net.quaritor.mobicontrol.auth.Afw120OompAuthModule;
import net.quaritor.mobicontrol.auth.Afw60ManagedDeviceAuthModule;
import net.quaritor.mobicontrol.auth.Afw70ManagedProfileActivePasswordSufficiencyCheckerModule;
import net.quaritor.mobicontrol.auth.Afw70ManagedProfileAuthModule;
import net.quaritor.mobicontrol.auth.Afw70ManagedProfilePasswordExpirationModule;
import net.quaritor.mobicontrol.auth.Afw70ManagedProfilePasswordPolicyModule;
import net.quaritor.mobicontrol.auth.Afw80CopeManagedDeviceAuthModule;
import net.quaritor.mobicontrol.auth.Afw80ManagedDeviceAuthModule;
import net.quaritor.mobicontrol.auth.Afw80ManagedDeviceResetPassCodeServiceModule;
import net.quaritor.mobicontrol.auth.Afw80ManagedProfileAuthModule;
import net.quaritor.mobicontrol.auth.Afw80ManagedProfilePassCodeModule;
import net.quaritor.mobicontrol.auth.Afw80ManagedProfileResetPassCodeServiceModule;
import net.quaritor.mobicontrol.auth.Afw80NoopCopeManagedDeviceAuthModule;
import net.quaritor.mobicontrol.auth.Afw80UnlockDeviceCommandModule;
import net.quaritor.mobicontrol.auth.Afw81OnlyManagedProfileActivePasswordSufficiencyCheckerModule;
import net.quaritor.mobicontrol.auth.Afw81OnlyManagedProfilePasswordPolicyModule;
import net.quaritor.mobicontrol.auth.Afw90AuthPasswordExpiredManagerModule;
import net.quaritor.mobicontrol.auth.Afw90OnlyManagedDevicePasswordPolicyModule;
import net.quaritor.mobicontrol.auth.AfwAuthPasswordExpiredManagerModule;
import net.quaritor.mobicontrol.auth.AfwManagedDevicePassCodeModule;
import net.quaritor.mobicontrol.auth.AfwManagedProfilePassCodeModule;
import net.quaritor.mobicontrol.auth.AfwManagedProfileResetPassCodeServiceModule;
import net.quaritor.mobicontrol.auth.Android70PassCodeModule;
import net.quaritor.mobicontrol.auth.Android81OnlyPasswordPolicyModule;
import net.quaritor.mobicontrol.auth.AuthPasswordExpiredManagerModule;
import net.quaritor.mobicontrol.auth.CompanionAuthModule;
import net.quaritor.mobicontrol.auth.Cope70ManagedProfilePasswordPolicyModule;
import net.quaritor.mobicontrol.auth.Cope80ManagedDeviceAdminModeModule;
import net.quaritor.mobicontrol.auth.Cope80ManagedProfileAdminModeModule;
import net.quaritor.mobicontrol.auth.DefaultPassCodeModule;
import net.quaritor.mobicontrol.auth.Enterprise30MdmAuthModule;
import net.quaritor.mobicontrol.auth.Enterprise60MdmAuthModule;
import net.quaritor.mobicontrol.auth.Generic81OnlyActivePasswordSufficiencyCheckerModule;
import net.quaritor.mobicontrol.auth.GenericActivePasswordSufficiencyCheckerModule;
import net.quaritor.mobicontrol.auth.GenericAuthModule;
import net.quaritor.mobicontrol.auth.GenericAuthPasswordPolicyModule;
import net.quaritor.mobicontrol.auth.GenericResetPassCodeServiceModule;
import net.quaritor.mobicontrol.auth.PasswordExpirationModule;
import net.quaritor.mobicontrol.auth.PasswordPolicyPreferenceModule;
import net.quaritor.mobicontrol.auth.PasswordQualityModule;
import net.quaritor.mobicontrol.auth.SamsungCoreMdmV57PieModule;
import net.quaritor.mobicontrol.auth.SamsungMdmV4AuthModule;
import net.quaritor.mobicontrol.auth.SamsungMdmV4LollipopAuthModule;
import net.quaritor.mobicontrol.auth.SamsungNougatMdm5PassCodeModule;
import net.quaritor.mobicontrol.auth.SamsungNougatMdm5ResetPassCodeServiceModule;
import net.quaritor.mobicontrol.auth.SamsungPieResetPassCodeServiceModule;
import net.quaritor.mobicontrol.auth.UrovoMdmPassCodeModule;
import net.quaritor.mobicontrol.auth.UrovoMdmResetPassCodeServiceModule;
import net.quaritor.mobicontrol.auth.ZebraEMDK80ManagedDeviceResetPasscodeServiceModule;
import net.quaritor.mobicontrol.core.Android110SpecificInterfacesModule;
import net.quaritor.mobicontrol.core.AndroidModule;
import net.quaritor.mobicontrol.core.AndroidSpecificInterfacesModule;
import net.quaritor.mobicontrol.core.GenericDirectoryRetrieverModule;
import net.quaritor.mobicontrol.core.ParentProfileModule;
import net.quaritor.mobicontrol.core.StrictModeModule;
import net.quaritor.mobicontrol.knox.AfwSamsungKnoxModule;
import net.quaritor.mobicontrol.knox.SamsungKnox33AccountPolicyModule;
import net.quaritor.mobicontrol.knox.SamsungKnoxLegacyModule;
import net.quaritor.mobicontrol.knox.SamsungKnoxModule;
import net.quaritor.mobicontrol.knox.SamsungKnoxTransitionalAccountPolicyModule;
import net.quaritor.mobicontrol.knox.attestation.SamsungKnoxAttestationModule;
import net.quaritor.mobicontrol.knox.comm.SamsungKnoxGeneralRequestModule;
import net.quaritor.mobicontrol.knox.custom.SamsungMdm55CustomModule;
import net.quaritor.mobicontrol.knox.smartcard.SamsungKnoxCacEmailModule;
import net.quaritor.mobicontrol.knox.smartcard.SamsungKnoxCacModule;
import net.quaritor.mobicontrol.license.AfwSamsungLicenseModule;
import net.quaritor.mobicontrol.license.KnoxLicensePendingActionHelperModule;
import net.quaritor.mobicontrol.license.KnoxNoopLicensePendingActionHelperModule;
import net.quaritor.mobicontrol.license.LenovoCsdkLicenseModule;
import net.quaritor.mobicontrol.license.SamsungElmCompatibilityModule;
import net.quaritor.mobicontrol.license.SamsungLicenseModule;
import net.quaritor.mobicontrol.license.SamsungMdm401LicenseModule;
import net.quaritor.mobicontrol.mdm.CastlesMdmSettingsModule;
import net.quaritor.mobicontrol.mdm.SonyMdmModule;
import net.quaritor.mobicontrol.phone.CallPolicyModule;
import net.quaritor.mobicontrol.phone.CallRestrictionModule;
import net.quaritor.mobicontrol.phone.EnterpriseCallPolicy90Module;
import net.quaritor.mobicontrol.phone.SamsungBlockSimPinChangeModule;
import net.quaritor.mobicontrol.phone.SamsungCallRestrictionModule;
import net.quaritor.mobicontrol.phone.SamsungMdmV2PhoneRestrictionsModule;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjectModule;
import net.quaritor.mobicontrol.sdcard.Generic110StorageVolumeModule;
import net.quaritor.mobicontrol.sdcard.GenericSdCardModule;
import net.quaritor.mobicontrol.sdcard.GenericStorageVolumeModule;
import net.quaritor.mobicontrol.sdcard.Plus80SdCardModule;
import net.quaritor.mobicontrol.sdcard.Plus90SdCardModule;
import net.quaritor.mobicontrol.sdcard.PlusMountModule;
import net.quaritor.mobicontrol.sdcard.PlusSdCardModule;
import net.quaritor.mobicontrol.shield.CompanionShieldModule;
import net.quaritor.mobicontrol.shield.Core50ShieldModule;
import net.quaritor.mobicontrol.shield.Generic50ShieldModule;
import net.quaritor.mobicontrol.shield.GenericShieldModule;
import net.quaritor.mobicontrol.shield.Mdm50ShieldModule;
import net.quaritor.mobicontrol.ui.UiModule;
import net.quaritor.mobicontrol.ui.deviceconfiguration.CopeManagedProfileDeviceConfigurationModelModule;
import net.quaritor.mobicontrol.ui.deviceconfiguration.GenericDeviceConfigurationModelModule;
import net.quaritor.mobicontrol.wifi.ap.EnterpriseWifiApProcessor80Module;
import net.quaritor.mobicontrol.wifi.ap.Hidden25WifiApManagerModule;
import net.quaritor.mobicontrol.wifi.ap.HiddenWifiApManagerModule;
import net.quaritor.mobicontrol.wifi.ap.NoopSsidBlacklistModule;
import net.quaritor.mobicontrol.wifi.ap.SamsungKnox321WifiApProcessorModule;
import net.quaritor.mobicontrol.wifi.ap.SamsungWifiApProcessorModule;
import net.quaritor.mobicontrol.wifi.ap.WifiApModule;
import net.quaritor.mobicontrol.wifi.ap.WifiApProcessorModule;
import net.quaritor.ssl.Ssl100Module;

import packages.SamsungPackagesModule;

import app.permission.ConsentPermissionsModule;
import app.permission.PermissionControlBaseModule;
import app.permission.PermissionHandlerModule;

import platform.AfwPlatformAccountsModule;
import platform.AfwPlatformAdminModule;
import platform.AfwPlatformAppsModule;
import platform.AfwPlatformModule;
import platform.AfwPlatformPolicyModule;
import platform.AfwPlatformRestrictionModule;
import platform.AfwPlatformSettingsModule;
import platform.CompanionPlatformModule;
import platform.HoneywellPlatformModule;
import platform.HoneywellPlatformPolicyModule;
import platform.KnoxPlatformModule;
import platform.KnoxPlatformPolicyModule;
import platform.MaximumPasswordPlatformModule;
import platform.MdmPlatformModule;
import platform.PlatformAlertsModule;
import platform.PlatformInfoModule;
import platform.PlatformShieldModule;
import platform.SamsungPlatformModule;
import platform.SamsungPlatformPolicyModule;
import platform.SmartCardPlatformModule;
import platform.SonyPlatformModule;
import platform.ZebraPlatformModule;

import policy.AfwAppPolicyModule;
import policy.AfwDevicePolicyModule;
import policy.AfwNetworkPolicyModule;
import policy.AfwPasscodePolicyModule;
import policy.feature.AfwPolicyModule;
import policy.AfwProfilePolicyModule;
import policy.ApplicationContainerPolicyModule;
import policy.BluetoothPolicyModule;
import policy.CameraPolicyModule;
import policy.DeviceRootPolicyModule;
import policy.EnterprisePolicyModule;
import policy.GarminPolicyModule;
import policy.IntegrityPolicyModule;
import policy.KeyPairPolicyModule;
import policy.LenovoPolicyModule;
import policy.LgPolicyModule;
import policy.PackagePolicyModule;
import policy.ParentProfilePolicyModule;
import policy.RootDetectionPolicyModule;
import policy.SamsungAdminPolicyModule;
import policy.SamsungAppPolicyModule;
import policy.SamsungAuthPolicyModule;
import policy.SamsungLauncherPolicyModule;
import policy.SamsungLockPolicyModule;
import policy.SamsungMessagingPolicyModule;
import policy.SamsungPhonePolicyModule;
import policy.SamsungResetPolicyModule;
import policy.SecurityPolicyModule;
import policy.SonyMdmPolicyModule;
import policy.SonyPolicyModule;
import app.systemupdate.SystemUpdatePolicyModule;
import policy.UpdatePolicyModule;
import policy.WifiPolicyModule;

import protection.CycleProtectionExceptionHandler;

import restriction.RestrictionPolicyModule;

import service.AfwServiceModule;
import service.AfwServiceStateModule;
import service.AppInstallationServiceModule;
import service.AppVerificationServiceModule;
import service.ServiceSchedulerModule;
import service.ZebraServiceModule;

import app.kiosk.SplashScreenBindingsModule;

/**
 * Builds the module registries for the two entry points, the full agent and the splash screen.
 * Everything here is static, and the only mutable state is the extra-module list. The NewApi lint
 * suppression covers every method. Nothing in this class checks the API level or the device, so
 * every listed class is registered unconditionally; any narrowing by platform or device model
 * cannot come from here.
 */
@SuppressLint("NewApi")
public final class ModuleRegistryFactory {

    /**
     * Extra module classes that addInstrumentationModules appends to the agent list. This is null
     * until setExtraModules is called, and null again if null is passed there. The reference is
     * kept as given and walked on every build, so each registry sees whatever the iterable holds
     * at that moment. Being static, one value serves every registry built in the process.
     */
    private static Iterable<Class<? extends AbstractModule>> instrumentationModules;

    /**
     * Not instantiable; every member is static.
     */
    private ModuleRegistryFactory() {
    }

    /**
     * Registers each extra class in iteration order. A null iterable registers nothing. A null
     * element is skipped without stopping the loop, so a list of A, null, B registers A then B.
     */
    private static void addInstrumentationModules(ModuleRegistry registry) {
        if (instrumentationModules != null) {
            for (Class<? extends AbstractModule> klass : instrumentationModules) {
                if (klass != null) {
                    registry.register(klass);
                }
            }
        }
    }

    /**
     * Builds the full agent registry. The fixed list from registerModulesForAgent goes in first.
     * ModuleRegistrar then adds its modules, so everything the registrar registers comes after
     * every class listed in this file. deviceInfo goes only to the registrar; the fixed list is
     * the same whatever device it describes.
     */
    public static ModuleRegistry createRegistryForAgent(DeviceInfo deviceInfo) {
        ModuleRegistry registry = new ModuleRegistry();

        registerModulesForAgent(registry);

        // Must stay after registerModulesForAgent. Swapping the two calls would put the
        // registrar's modules ahead of the whole fixed list.
        ModuleRegistrar.registerModules(registry, deviceInfo);

        return registry;
    }

    /**
     * Builds the smaller splash screen registry: common modules, the splash-only pair and the
     * splash lockdown group. It takes no DeviceInfo, does not call ModuleRegistrar and never runs
     * registerModules. So neither the extra modules nor the helper groups are added here.
     */
    public static ModuleRegistry createRegistryForSplashScreen() {
        ModuleRegistry registry = new ModuleRegistry();

        registerModulesForSplashScreen(registry);

        return registry;
    }

    /**
     * Two accessibility modules, the last helper group called from registerModules. They are in
     * the agent registry only.
     */
    private static void registerAccessibilitySettingsModules(final ModuleRegistry registry) {
        registry.register(telvefen.ManagedDeviceTelveFenModule.class);
        registry.register(AccessibilitySettingsModule.class);
    }

    /**
     * The largest helper group, called from registerModules after the two vendor groups and before
     * registerDseServices. Several concerns appear here in numbered variants registered together.
     * Examples are the device admin modules (plain, 60, 70, 80 device and 80 profile), the managed
     * profile auth modules (70, 80, 120) and the reset-passcode services. No choice among them is
     * made here.
     */
    private static void registerGarvaNix(ModuleRegistry registry) {
        registry.register(LockdownAuthenticationModule.class);
        registry.register(LockdownAuthenticationBindings.class);
        registry.register(AfwCertifiedDeviceAdminModule.class);
        registry.register(AfwManagedDeviceDeviceAdminLifecycleModule.class);
        registry.register(Afw60CertifiedDeviceAdminModule.class);
        registry.register(Afw70ManagedDeviceDeviceAdminModule.class);
        registry.register(Afw80ManagedDeviceDeviceAdminModule.class);
        registry.register(Afw80ManagedProfileDeviceAdminModule.class);
        registry.register(AfwPlatformAdminModule.class);
        registry.register(OompMaximumPasswordPolicyModule.class);
        registry.register(AfwManagedDeviceMaximumPasswordPolicyModule.class);
        registry.register(AfwZebraManagedDeviceMaximumPasswordPolicyModule.class);
        registry.register(CopeManagedDeviceMaximumPasswordPolicyModule.class);
        registry.register(DefaultMaximumPasswordPolicyModule.class);
        registry.register(MaximumPasswordPlatformModule.class);
        registry.register(email.sync.ExchangeModule.class);
        registry.register(app.browser2.AfwChromeModule.class);
        registry.register(AfwPlatformModule.class);
        registry.register(platform.AfwPlatformProfileModule.class);
        registry.register(AfwPlatformRestrictionModule.class);
        registry.register(platform.AfwPlatformDeviceModule.class);
        registry.register(AfwPlatformAppsModule.class);
        registry.register(platform.AfwPlatformSecurityModule.class);
        registry.register(AfwPlatformAccountsModule.class);
        registry.register(AfwPlatformPolicyModule.class);
        registry.register(AfwPlatformSettingsModule.class);
        registry.register(AfwDeviceSettingsModule.class);
        registry.register(AfwDeviceSetupModule.class);
        registry.register(connectivity.AfwConnectivitySettingsModule.class);
        registry.register(AfwConnectivityModule.class);
        registry.register(connectivity.AfwConnectivityPolicyModule.class);
        registry.register(calendar.AfwCalendarSyncModule.class);
        registry.register(exchange.AfwExchangeModule.class);
        registry.register(SamsungExchangeSnapshotBinding.class);
        registry.register(exchange.AfwExchangeSettingsModule.class);
        // Installation modules for the managed profile in plain, 100 and two Cope variants. All
        // four are registered unconditionally.
        registry.register(AfwManagedProfileApplicationInstallationModule.class);
        registry.register(Afw100ManagedProfileApplicationInstallationModule.class);
        registry.register(Cope90ManagedProfileApplicationInstallationModule.class);
        registry.register(Cope100ManagedProfileApplicationInstallationModule.class);
        registry.register(AfwManagedProfileApplicationControlModule.class);
        registry.register(contacts.AfwContactsSyncModule.class);
        registry.register(vpn.AfwVpnModule.class);
        registry.register(protection.AfwProtectionModule.class);
        registry.register(protection.AfwProtectionSettingsModule.class);
        registry.register(AuthenticationGetHandler.class);
        registry.register(AfwAuthenticationModule.class);
        registry.register(devices.AfwDevicesAuthModule.class);
        registry.register(usage.AfwUsageModule.class);
        registry.register(Afw90ApplicationControlDataWipeModule.class);
        registry.register(AfwWipeModule.class);
        registry.register(AfwDataWipeModule.class);
        registry.register(lockdown.AfwLockdownSettingsModule.class);
        registry.register(lockdown.AfwLockdownPolicyModule.class);
        registry.register(lockdown.AfwLockdownAppsModule.class);
        registry.register(location.AfwLocationServicesModule.class);
        registry.register(display.AfwDisplayModule.class);
        registry.register(display.AfwDisplaySettingsModule.class);
        registry.register(AfwDevicePolicyModule.class);
        registry.register(AfwProfilePolicyModule.class);
        registry.register(AfwPolicyModule.class);
        registry.register(policy.AfwPolicySettingsModule.class);
        registry.register(policy.AfwPolicyRestrictionModule.class);
        // Managed profile password checks and policies in 70, 81-only and Cope variants sit
        // together. A device will have all of them in its registry.
        registry.register(Afw70ManagedProfileActivePasswordSufficiencyCheckerModule.class);
        registry.register(Afw70ManagedProfilePasswordPolicyModule.class);
        registry.register(Cope70ManagedProfilePasswordPolicyModule.class);
        registry.register(Afw81OnlyManagedProfileActivePasswordSufficiencyCheckerModule.class);
        registry.register(Afw70ManagedProfileAuthModule.class);
        registry.register(Afw80ManagedProfileAuthModule.class);
        registry.register(Afw120ManagedProfileAuthModule.class);
        registry.register(Afw120OompAuthModule.class);
        registry.register(Afw80ManagedDeviceAuthModule.class);
        registry.register(Afw120ManagedDeviceAuthModule.class);
        registry.register(Afw80CopeManagedDeviceAuthModule.class);
        registry.register(Afw80NoopCopeManagedDeviceAuthModule.class);
        registry.register(AfwAuthDevicesModule.class);
        registry.register(AfwAuthSettingsModule.class);
        registry.register(devices.AfwDevicesProfileModule.class);
        registry.register(AfwAppsModule.class);
        registry.register(devices.AfwDevicesSettingsModule.class);
        registry.register(devices.AfwDevicesPolicyModule.class);
        registry.register(AfwCalendarModule.class);
        registry.register(devices.AfwDevicesAppsModule.class);
        registry.register(devices.AfwDevicesAccountsModule.class);
        registry.register(AfwBrowserModule.class);
        registry.register(devices.AfwDevicesSecurityModule.class);
        registry.register(AfwTasksModule.class);
        registry.register(devices.AfwDevicesRestrictionModule.class);
        registry.register(AfwAccountsModule.class);
        registry.register(devices.AfwDevicesNetworkModule.class);
        registry.register(devices.AfwDevicesStorageModule.class);
        registry.register(AfwContactsModule.class);
        registry.register(AfwComplianceModule.class);
        registry.register(devices.AfwDevicesCameraModule.class);
        registry.register(devices.AfwDevicesLocationModule.class);
        registry.register(protection.AfwProtectionPolicyModule.class);
        registry.register(protection.AfwProtectionStateModule.class);
        registry.register(AfwLockdownModule.class);
        registry.register(AfwAppPolicyModule.class);
        registry.register(AfwNetworkPolicyModule.class);
        registry.register(lockdown.AfwLockdownLauncherModule.class);
        registry.register(lockdown.AfwLockdownMenuModule.class);
        registry.register(lockdown.AfwLockdownProfileModule.class);
        registry.register(lockdown.AfwLockdownDeviceModule.class);
        registry.register(display.AfwDisplayPolicyModule.class);
        registry.register(display.AfwDisplayStateModule.class);
        registry.register(display.AfwDisplayTimeoutModule.class);
        registry.register(lockdown.AfwLockdownBrowserModule.class);
        registry.register(feature.AfwFeatureAccountsModule.class);
        registry.register(audio.AfwAudioModule.class);
        registry.register(policy.AfwPolicySecurityModule.class);
        registry.register(policy.AfwPolicyAccountsModule.class);
        registry.register(policy.AfwPolicyUpdatesModule.class);
        registry.register(AfwPasscodePolicyModule.class);
        registry.register(policy.AfwPolicyCertificateModule.class);
        registry.register(Afw60ManagedDeviceAuthModule.class);
        // Reset-passcode services for profile and device in several variants, registered side by
        // side. GenericResetPassCodeServiceModule sits in registerModules instead.
        registry.register(AfwManagedProfileResetPassCodeServiceModule.class);
        registry.register(Afw80ManagedProfileResetPassCodeServiceModule.class);
        registry.register(Afw80ManagedDeviceResetPassCodeServiceModule.class);
        registry.register(ZebraEMDK80ManagedDeviceResetPasscodeServiceModule.class);
        registry.register(AfwLockScreenModule.class);
        registry.register(AfwResetPasscodeModule.class);
        registry.register(AfwResetModule.class);
        registry.register(camera.AfwCameraModule.class);
        registry.register(AfwLocationModule.class);
        registry.register(AfwFactoryResetModule.class);
        registry.register(devices.AfwDevicesResetModule.class);
        registry.register(AfwSecurityModule.class);
        registry.register(AfwSecurityPolicyModule.class);
        registry.register(AfwUpdatesModule.class);
        registry.register(agent.AfwAgentModule.class);
        registry.register(devices.AfwDevicesUpdatesModule.class);
        registry.register(AfwKioskModule.class);
        registry.register(AfwLockTaskModule.class);
        registry.register(AfwCertificateStoreModule.class);
        registry.register(AfwCertificateModule.class);
        registry.register(devices.AfwDevicesCertificateModule.class);
        registry.register(AfwAppControlModule.class);
        registry.register(AfwManagedDeviceApplicationInstallationModule.class);
        registry.register(AfwManagedDeviceApplicationControlModule.class);
        registry.register(Afw90ManagedDeviceApplicationControlModule.class);
        registry.register(permission.AfwPermissionModule.class);
        registry.register(permission.AfwPermissionPolicyModule.class);
        registry.register(permission.AfwPermissionSettingsModule.class);
        registry.register(permission.AfwPermissionGrantModule.class);
        registry.register(permission.AfwPermissionRuntimeModule.class);
        registry.register(permission.AfwPermissionStateModule.class);
        registry.register(ConsentPermissionsModule.class);
        registry.register(feature.AfwFeatureModule.class);
        registry.register(feature.AfwFeatureSettingsModule.class);
        registry.register(feature.AfwFeaturePolicyModule.class);
        registry.register(feature.AfwFeatureRestrictionModule.class);
        registry.register(bluetooth.AfwBluetoothModule.class);
        registry.register(datausage.AfwDataUsageModule.class);
        registry.register(storage.AfwStorageModule.class);
        registry.register(keyguard.AfwKeyguardModule.class);
        registry.register(AfwManagedDeviceSotiSyveTro113ApplicationControlDataWipeModule.class);
        registry.register(AfwManagedDeviceSotiSyveTro115ApplicationControlManagerModule.class);
        registry.register(notification.AfwNotificationModule.class);
        registry.register(catalog.AfwAppCatalogModule.class);
        registry.register(appcatalog.AfwAppCatalogSettingsModule.class);
        registry.register(packagecheck.AfwPackageCheckModule.class);
        registry.register(enrollment.AfwEnrollmentModule.class);
        registry.register(network.AfwNetworkConfigurationModule.class);
        registry.register(browser.AfwChromeSettingsModule.class);
        registry.register(service.AfwServiceSettingsModule.class);
        registry.register(service.AfwServicePolicyModule.class);
        registry.register(launcher.AfwLauncherModule.class);
        registry.register(service.AfwServiceAppsModule.class);
        // Both application container modules are listed, the managed profile one and the Cope
        // managed device one. DefaultApplicationContainerModule is registered separately in
        // registerModules.
        registry.register(AfwManagedProfileApplicationContainerModule.class);
        registry.register(CopeManagedDeviceApplicationContainerModule.class);
        registry.register(platform.AfwPlatformContainerModule.class);
        registry.register(kiosk.AfwKioskModeModule.class);
        registry.register(kiosk.AfwKioskSettingsModule.class);
        registry.register(Afw100SystemUpdateModule.class);
        registry.register(firmware.AfwFirmwareModule.class);
        registry.register(remote.RemoteControlModule.class);
        registry.register(remote.RemoteViewModule.class);
        registry.register(remote.RemoteInputModule.class);
        registry.register(remote.RemoteScreenModule.class);
        registry.register(remote.RemoteSessionModule.class);
        registry.register(encryption.AfwEncryptionModule.class);
        registry.register(AfwApplicationManagerModule.class);
        registry.register(profile.AfwProfileModule.class);
        registry.register(profile.AfwProfileSettingsModule.class);
        registry.register(remote.RemoteFileModule.class);
        registry.register(remote.RemoteShellModule.class);
        registry.register(remote.RemoteClipboardModule.class);
        registry.register(remote.RemoteAudioModule.class);
        registry.register(remote.RemoteSettingsModule.class);
        registry.register(remote.RemotePolicyModule.class);
        registry.register(remote.RemoteAppsModule.class);
        registry.register(certificates.AfwCertificatesModule.class);
        registry.register(location.AfwLocationSettingsModule.class);
        registry.register(location.AfwLocationPolicyModule.class);
        // The unversioned device policy manager handler, its numbered variants from 50 to 140 and
        // the Oomp one are all registered. Nothing here selects one by API level.
        registry.register(DevicePolicyManagerHandlerModule.class);
        registry.register(Android50DevicePolicyManagerHandlerModule.class);
        registry.register(Android80DevicePolicyManagerHandlerModule.class);
        registry.register(Android90DevicePolicyManagerHandlerModule.class);
        registry.register(Android110DevicePolicyManagerHandlerModule.class);
        registry.register(Android140DevicePolicyManagerHandlerModule.class);
        registry.register(AfwOompDevicePolicyManagerHandlerModule.class);
        registry.register(devices.AfwDevicesHandlerModule.class);
        registry.register(credentials.AfwCredentialsModule.class);
        registry.register(screen.AfwScreenModule.class);
        // The unknown-sources group includes GenericUnknownSourcesRestrictionModule. It is
        // registered only through this group, so it depends on registerGarvaNix being called.
        registry.register(AfwUnknownSourcesRestrictionModule.class);
        registry.register(AfwManagedProfileUnknownSourcesRestrictionModule.class);
        registry.register(Afw100ManagedProfileUnknownSourcesRestrictionModule.class);
        registry.register(GenericUnknownSourcesRestrictionModule.class);
        registry.register(AfwUnknownSourcesModule.class);
        registry.register(agent.AfwAgentSettingsModule.class);
        registry.register(agent.AfwAgentPolicyModule.class);
        registry.register(agent.AfwAgentStateModule.class);
        registry.register(agent.AfwAgentUpdatesModule.class);
        registry.register(devices.AfwDevicesStateModule.class);
        registry.register(devices.AfwDevicesWifiModule.class);
        registry.register(AfwNetworkModule.class);
        registry.register(AfwDeviceInfoModule.class);
        registry.register(AfwRestrictionsModule.class);
        registry.register(AfwProvisioningModule.class);
        registry.register(compliance.AfwComplianceCheckModule.class);
        registry.register(messaging.AfwMessagingModule.class);
        registry.register(messaging.AfwMessagingSettingsModule.class);
        registry.register(LockdownKioskModule.class);
        registry.register(certificates.AfwCertificatesSettingsModule.class);
        registry.register(certificates.AfwCertificatesPolicyModule.class);
        registry.register(AfwSystemAppsModule.class);
        registry.register(AfwSystemSettingsModule.class);
        registry.register(AfwProxyModule.class);
        registry.register(AfwSystemUpdatesModule.class);
        registry.register(service.AfwServiceUpdatesModule.class);
        registry.register(logging.AfwLoggingModule.class);
        registry.register(profile.CopeProfileModule.class);
        registry.register(profile.CopeProfileSettingsModule.class);
        registry.register(kiosk.CopeKioskModule.class);
        registry.register(CopeManagedProfileDeviceConfigurationModelModule.class);
        registry.register(AfwCopeSettingsModule.class);
        registry.register(AfwCopeModule.class);
        registry.register(certificates.CopeCertificatesModule.class);
        registry.register(certificates.CopeCertificatesSettingsModule.class);
        registry.register(logging.CopeLoggingModule.class);
        registry.register(pendingaction.CopePendingActionModule.class);
        registry.register(AfwOompModule.class);
        registry.register(kiosk.AfwKioskPolicyModule.class);
        registry.register(restriction.AfwRestrictionModule.class);
        registry.register(service.AfwServiceProfileModule.class);
        registry.register(restriction.AfwRestrictionSettingsModule.class);
        registry.register(AfwOompSettingsModule.class);
        registry.register(AfwServiceModule.class);
        registry.register(AfwServiceStateModule.class);
        registry.register(storage.AfwStorageSettingsModule.class);
        registry.register(timesync.AfwTimeSyncModule.class);
        registry.register(geofence.AfwGeofenceModule.class);
        registry.register(geofence.AfwGeofenceSettingsModule.class);
        registry.register(media.AfwMediaModule.class);
        registry.register(firewall.AfwFirewallModule.class);
        registry.register(lockdown.AfwLockdownStateModule.class);
        registry.register(lockdown.AfwLockdownUiModule.class);
        registry.register(AfwDeviceOwnerModule.class);
        registry.register(AfwPolicyDevicesModule.class);
        registry.register(devices.AfwDevicesEnterpriseModule.class);
        registry.register(AfwEnterpriseModule.class);
        registry.register(connectivity.AfwConnectivityStateModule.class);
        registry.register(globalproxy.AfwGlobalProxyModule.class);
    }

    /**
     * Modules shared by both registries. Both entry points call this first on a new registry, so
     * AndroidModule is the first class in each of them. A caller using registerModules alone does
     * not get it.
     */
    private static void registerCommonModules(ModuleRegistry registry) {
        registry.register(AndroidModule.class);
    }

    /**
     * Companion admin, permission, shield, platform, auth, catalog and service modules. Called
     * near the end of registerModules, after the inactivity group and before the accessibility
     * group.
     */
    private static void registerCompanionModules(ModuleRegistry registry) {
        registry.register(CompanionDeviceAdminModule.class);
        registry.register(PermissionControlBaseModule.class);
        registry.register(permission.CompanionPermissionModule.class);
        registry.register(permission.CompanionPermissionSettingsModule.class);

        registry.register(CompanionShieldModule.class);
        registry.register(CompanionPlatformModule.class);
        registry.register(platform.CompanionPlatformSettingsModule.class);
        registry.register(restriction.CompanionRestrictionModule.class);

        registry.register(CompanionAuthModule.class);
        registry.register(CompanionAppCatalogModule.class);

        registry.register(CompanionApplicationControlModule.class);
        registry.register(appcatalog.CompanionAppCatalogSettingsModule.class);
        registry.register(service.CompanionServiceModule.class);

        registry.register(app.companion2.CompanionModule.class);

        registry.register(timesync.CompanionTimeSyncModule.class);
        registry.register(storage.CompanionStorageModule.class);
    }

    /**
     * Inactivity modules, reached only from registerModules. They are registered just before the
     * companion group.
     */
    private static void registerTordaRiaModule(ModuleRegistry registry) {
        registry.register(inactivity.InactivityModule.class);
        registry.register(events.InactivityEventsModule.class);
    }

    /**
     * Three modules, called from registerModules between registerGarvaNix and
     * registerGooglePlayService.
     */
    private static void registerDseServices(final ModuleRegistry registry) {
        registry.register(dse.DseServiceModule.class);
        registry.register(dse.DseSettingsModule.class);
        registry.register(dse.DsePolicyModule.class);
    }

    /**
     * Four Google Play modules, reached only from registerModules and followed by
     * registerSafetyNetModules.
     */
    private static void registerGooglePlayService(ModuleRegistry registry) {
        registry.register(googleplay.GooglePlayModule.class);
        registry.register(googleplay.GooglePlaySettingsModule.class);
        registry.register(googleplay.GooglePlayServicesModule.class);
        registry.register(googleplay.GooglePlayAccountsModule.class);
    }

    /**
     * A vendor group of five modules, called right after the first vendor group and before
     * registerGarvaNix.
     */
    private static void registerHoneywellModules(ModuleRegistry registry) {
        registry.register(HoneywellFeatureModule.class);

        registry.register(platform.HoneywellPlatformSettingsModule.class);

        registry.register(HoneywellPlatformPolicyModule.class);

        registry.register(platform.HoneywellPlatformAppsModule.class);

        registry.register(HoneywellPlatformModule.class);
    }

    /**
     * The full fixed list for the agent. It is public, but alone it adds neither AndroidModule nor
     * the splash lockdown group; registerModulesForAgent wraps it with both. Classes go in exactly
     * in the order written, including the helper groups called partway down. Several concerns
     * appear as families of numbered, prefixed or Noop variants registered side by side, and this
     * method picks none of them. The private groups called from here are reached from nowhere
     * else, so none of their classes are in the splash registry.
     */
    public static void registerModules(ModuleRegistry registry) {
        registry.register(app.featurecontrol.CoreFeatureModule.class);
        registry.register(AgentFeatureModule.class);
        registry.register(app.featurecontrol.BaseFeatureModule.class);
        registry.register(logging.LoggingModule.class);
        registry.register(policy.feature.BasePolicyModule.class);
        registry.register(AdminModeModule.class);
        registry.register(adminmode.AdminModeSettingsModule.class);
        registry.register(adminmodeui.AdminModeUiModule.class);
        registry.register(Cope80ManagedProfileAdminModeModule.class);
        registry.register(Cope80ManagedDeviceAdminModeModule.class);
        registry.register(journal.JournalModule.class);
        registry.register(journal.JournalSettingsModule.class);
        registry.register(pendingaction.PendingActionModule.class);
        // encryption.EncryptionModule is registered here and EncryptionModule2 further down. Both
        // end up in the registry.
        registry.register(encryption.EncryptionModule.class);
        registry.register(encryption.EncryptionSettingsModule.class);
        registry.register(app.featurecontrol.CameraModule.class);
        registry.register(camera.CameraSettingsModule.class);
        registry.register(events.EventsModule.class);
        registry.register(events.EventsSettingsModule.class);
        // The generic and 110 interface modules are both registered, back to back.
        registry.register(AndroidSpecificInterfacesModule.class);
        registry.register(Android110SpecificInterfacesModule.class);
        registry.register(interfaces.InterfacesModule.class);
        registry.register(interfaces.InterfacesSettingsModule.class);
        registry.register(GenericDirectoryRetrieverModule.class);
        registry.register(ParentProfileModule.class);
        registry.register(knoxcore.KnoxCoreModule.class);
        registry.register(knoxcore.KnoxCoreSettingsModule.class);
        registry.register(ParentProfilePolicyModule.class);
        registry.register(reporting.ReportingModule.class);
        registry.register(reporting.ReportingSettingsModule.class);
        registry.register(fingerprint.FingerprintModule.class);
        registry.register(dialer.DialerModule.class);
        registry.register(CallDevicesModule.class);
        registry.register(CallPolicyModule.class);
        registry.register(EnterpriseCallPolicy90Module.class);
        registry.register(CallRestrictionModule.class);
        registry.register(SamsungCallRestrictionModule.class);
        registry.register(CallBlockingModule.class);
        registry.register(LockdownCallModule.class);
        registry.register(policy.CallPolicySettingsModule.class);
        registry.register(CallLogModule.class);
        registry.register(CallSettingsModule.class);
        registry.register(cellular.CellularCallModule.class);
        registry.register(policy.CallPolicyRestrictionModule.class);
        registry.register(CastlesMdmSettingsModule.class);
        registry.register(platform.CastlesPlatformModule.class);
        registry.register(MdmPlatformModule.class);
        registry.register(knoxcore.KnoxCorePolicyModule.class);
        registry.register(scheduler.SchedulerModule.class);
        registry.register(oem.OemModule.class);
        registry.register(scheduler.SchedulerSettingsModule.class);
        registry.register(LockdownSettingsModule.class);
        registry.register(intents.IntentsModule.class);
        registry.register(RestrictionPolicyModule.class);
        registry.register(ApplicationContainerPolicyModule.class);
        registry.register(DefaultApplicationContainerModule.class);
        registry.register(manifest.ManifestModule.class);
        registry.register(manifest.ManifestSettingsModule.class);
        registry.register(manifest.ManifestPolicyModule.class);
        registry.register(manifest.ManifestStateModule.class);
        registry.register(ContainerModule.class);
        registry.register(alerts.AlertsModule.class);
        registry.register(packages.PackagesModule.class);
        registry.register(appstore.AppStoreModule.class);
        registry.register(appstore.AppStoreSettingsModule.class);
        registry.register(packages.PackagesSettingsModule.class);
        registry.register(packages.PackagesPolicyModule.class);
        registry.register(packages.PackagesStateModule.class);
        // Package manager adapters: the default Plus one and the 71 and 90 variants here, plus
        // GenericPackageManagerAdapterModule further down. All are registered; none is chosen
        // here.
        registry.register(DefaultPlusPackageManagerAdapterModule.class);
        registry.register(Plus71PackageManagerAdapterModule.class);
        registry.register(Plus90PackageManagerAdapterModule.class);
        registry.register(GenericPackageManagerHelperModule.class);
        registry.register(Generic90PackageManagerHelperModule.class);
        registry.register(service.PackageServiceModule.class);
        registry.register(PackagePolicyModule.class);
        registry.register(devicestate.DeviceStateModule.class);
        registry.register(service.PackageServiceSettingsModule.class);
        registry.register(UpdatePolicyModule.class);
        registry.register(SystemUpdatePolicyModule.class);
        registry.register(storage.StorageModule.class);
        registry.register(storage.StorageSettingsModule.class);
        registry.register(DefaultSystemUpdateModule.class);
        registry.register(GenericPackageInfoManagerModule.class);
        registry.register(Generic130PackageInfoManagerModule.class);
        registry.register(app.timesync.TimeSyncModule.class);
        registry.register(timesync.TimeSyncSettingsModule.class);
        registry.register(timesync.TimeSyncPolicyModule.class);
        registry.register(firmware.FirmwareModule.class);
        registry.register(firmware.FirmwareSettingsModule.class);
        registry.register(firmware.FirmwarePolicyModule.class);
        registry.register(EnterprisePolicyModule.class);
        registry.register(EnterpriseWifiModule.class);
        registry.register(EnterpriseNetworkModule.class);
        registry.register(EnterpriseBluetoothModule.class);
        registry.register(EnterpriseDeviceAdminModule.class);
        // The 30 and 60 auth modules are both registered.
        registry.register(Enterprise30MdmAuthModule.class);
        registry.register(Enterprise60MdmAuthModule.class);
        registry.register(EncryptionModule2.class);
        registry.register(EnterpriseDeviceModule.class);
        registry.register(EnterpriseAuthModule.class);
        registry.register(EnterpriseCalendarModule.class);
        registry.register(EnterpriseEmailModule.class);
        registry.register(proxy.ProxyModule.class);
        registry.register(EnterpriseApnModule.class);
        registry.register(agent.EnterpriseAgentModule.class);
        registry.register(EnterpriseCertificateModule.class);
        registry.register(EnterpriseKnoxModule.class);
        registry.register(EnterpriseKnoxPolicyModule.class);
        registry.register(EnterpriseBrowserModule.class);
        registry.register(EnterpriseEmailSettingsModule.class);
        registry.register(EnterpriseVpnModule.class);
        registry.register(EnterpriseAppsModule.class);
        registry.register(EnterpriseSettingsModule.class);
        registry.register(EnterpriseStorageModule.class);
        registry.register(EnterpriseFeatureBindingsModule.class);
        registry.register(bluetooth2.BluetoothModule.class);
        registry.register(bluetooth.BluetoothSettingsModule.class);
        registry.register(zone.ZoneModule.class);
        registry.register(KeyPairPolicyModule.class);
        registry.register(packages.PackagesKeyPairModule.class);
        registry.register(Afw110AppKeyPairModule.class);
        // Noop, plain and 120 installation check managers are registered together. The presence of
        // the Noop one does not exclude the others at this stage.
        registry.register(NoopAppInstallationCheckManagerModule.class);
        registry.register(AfwAppInstallationCheckManagerModule.class);
        registry.register(Afw120AppInstallationCheckManagerModule.class);
        registry.register(AppInstallationServiceModule.class);
        registry.register(service.AppInstallationServiceSettingsModule.class);
        registry.register(service.AppInstallationServicePolicyModule.class);
        registry.register(AppVerificationServiceModule.class);
        registry.register(remote.RemoteSupportModule.class);
        registry.register(settings.AppInstallationSettingsModule.class);
        registry.register(settings.AppInstallationCheckSettingsModule.class);
        registry.register(gps.GpsModule.class);
        registry.register(gps.GpsSettingsModule.class);
        registry.register(software.SoftwareModule.class);
        registry.register(EnterpriseLockModule.class);
        registry.register(EnterpriseLockScreenModule.class);
        registry.register(EnterpriseKeyguardModule.class);
        registry.register(EnterpriseMessagingModule.class);
        registry.register(EnterpriseLockdownModule.class);
        registry.register(lifecycle.LifecycleModule.class);
        registry.register(dynamic.DynamicConfigurationModule.class);
        registry.register(dynamic.DynamicSettingsModule.class);
        registry.register(filesync.FileSyncModule.class);
        registry.register(filesync.FileSyncSettingsModule.class);
        registry.register(filesync.FileSyncPolicyModule.class);
        registry.register(backup.BackupModule.class);
        registry.register(backup.BackupSettingsModule.class);
        registry.register(backup.BackupPolicyModule.class);
        registry.register(permission.LockScreenPermissionModule.class);
        // Both lock screen modules, 40 and 44w, are registered, after LockScreenPermissionModule.
        registry.register(Generic40LockScreenModule.class);
        registry.register(Generic44wLockScreenModule.class);
        registry.register(GenericPackageManagerAdapterModule.class);
        registry.register(GenericPackageInstallationModule.class);
        registry.register(location.LocationModule.class);
        // Generic and 81-only password sufficiency checkers are both registered, alongside their
        // policy modules that follow.
        registry.register(GenericActivePasswordSufficiencyCheckerModule.class);
        registry.register(Generic81OnlyActivePasswordSufficiencyCheckerModule.class);
        registry.register(GenericAuthModule.class);
        registry.register(GenericAuthPasswordPolicyModule.class);
        registry.register(Afw90OnlyManagedDevicePasswordPolicyModule.class);
        registry.register(GenericResetPassCodeServiceModule.class);
        registry.register(GenericResetModule.class);
        registry.register(backup.GenericBackupModule.class);
        registry.register(connection.ConnectionModule.class);
        registry.register(GenericApplicationInstallationModule.class);
        registry.register(GenericApplicationControlModule.class);
        registry.register(GenericApplicationControlDataWipeModule.class);
        registry.register(license.GenericLicenseModule.class);
        registry.register(battery.BatteryModule.class);
        registry.register(license.GenericLicenseSettingsModule.class);
        registry.register(battery.BatterySettingsModule.class);
        registry.register(protection.GenericProtectionModule.class);
        registry.register(telephony.TelephonyModule.class);
        registry.register(platform.GenericPlatformModule.class);
        registry.register(GenericDeviceConfigurationModelModule.class);
        registry.register(knoxcore.GenericKnoxCoreModule.class);
        registry.register(knoxcore.GenericKnoxCoreSettingsModule.class);
        registry.register(GenericDeviceAdminModule.class);
        registry.register(GenericDeviceRootDetectorModule.class);
        registry.register(configuration.ConfigurationModule.class);
        registry.register(RootDetectionPolicyModule.class);
        registry.register(usage.UsageModule.class);
        registry.register(events.EventsPolicyModule.class);
        registry.register(usage.UsageSettingsModule.class);
        registry.register(IntegrityPolicyModule.class);
        registry.register(SecurityPolicyModule.class);
        registry.register(DeviceRootPolicyModule.class);
        registry.register(mail.MailModule.class);
        registry.register(provisioning.ProvisioningModule.class);
        registry.register(provisioning.ProvisioningSettingsModule.class);
        registry.register(provisioning.ProvisioningPolicyModule.class);
        registry.register(provisioning.ProvisioningStateModule.class);
        registry.register(devicedata.DeviceDataModule.class);
        registry.register(devicedata.DeviceDataSettingsModule.class);
        registry.register(provisioning.ProvisioningProfileModule.class);
        registry.register(service.ProvisioningServiceModule.class);
        registry.register(service.ProvisioningServiceSettingsModule.class);
        registry.register(cellular.CellularNetworkModule.class);
        registry.register(cellular.CellularApnModule.class);
        registry.register(cellular.CellularSignalModule.class);
        registry.register(cellular.CellularSimModule.class);
        registry.register(CellularIdModule.class);
        registry.register(cellular.CellularSimPinModule.class);
        registry.register(cellular.CellularOperatorModule.class);
        registry.register(cellular.CellularUsageModule.class);
        registry.register(cellular.CellularUsageLimitModule.class);
        registry.register(cellular.CellularModemModule.class);
        registry.register(update.UpdateModule.class);
        registry.register(cellular.CellularSmsModule.class);
        registry.register(cellular.CellularMmsModule.class);
        registry.register(cellular.CellularVoiceModule.class);
        registry.register(cellular.CellularBandModule.class);
        registry.register(cellular.CellularTetheringModule.class);
        registry.register(cellular.CellularHotspotModule.class);
        registry.register(CellularDataModule.class);
        registry.register(CellularRoamingModule.class);
        registry.register(cellular.CellularStateModule.class);
        registry.register(cellular.CellularServiceModule.class);
        registry.register(cellular.CellularPolicyModule.class);
        registry.register(cellular.CellularSettingsModule.class);
        registry.register(PermissionHandlerModule.class);
        registry.register(permission.PermissionRequestModule.class);
        registry.register(permission.PermissionMonitorModule.class);
        registry.register(export.ExportModule.class);
        registry.register(export.ExportSettingsModule.class);
        registry.register(export.ExportPolicyModule.class);
        registry.register(feature.CertificateFeatureModule.class);
        registry.register(feature.CertificateAuthorityModule.class);
        registry.register(CertificateStoreModule.class);
        registry.register(feature.CertificateRevocationModule.class);
        registry.register(CertificateInstallModule.class);
        registry.register(settings.CertificateSettingsModule.class);
        registry.register(platform.CertificatePlatformModule.class);
        registry.register(devicedata.DeviceDataCertificateModule.class);
        registry.register(monitoring.MonitoringModule.class);
        registry.register(monitoring.MonitoringSettingsModule.class);
        registry.register(PicoAfwUnknownSourcesRestrictionModule.class);
        registry.register(PicoDeviceModule.class);
        registry.register(PicoSettingsModule.class);
        registry.register(hotspot.HotspotModule.class);
        registry.register(hotspot.HotspotSettingsModule.class);
        registry.register(PasswordHistoryModule.class);
        registry.register(PasswordLengthModule.class);
        registry.register(PasswordAttemptsModule.class);
        registry.register(PasswordComplexityModule.class);
        registry.register(PasswordQualityModule.class);
        registry.register(service.PasswordServiceModule.class);
        registry.register(service.PasswordServiceSettingsModule.class);
        registry.register(script.ShieldScriptModule.class);
        registry.register(Generic50ShieldModule.class);
        registry.register(keyguard.KeyguardModule.class);
        registry.register(keyguard.KeyguardSettingsModule.class);
        registry.register(keyguard.KeyguardPolicyModule.class);
        registry.register(Ssl100Module.class);
        registry.register(connectivity.SslConnectivityModule.class);
        registry.register(connectivity.SslPinningModule.class);
        registry.register(app.storage2.EnvironmentModule.class);
        registry.register(connectivity.SslSettingsModule.class);
        registry.register(ConnectivityCheckModule.class);
        registry.register(connectivity.SslPolicyModule.class);
        registry.register(zone.ZoneSettingsModule.class);
        registry.register(zone.ZonePolicyModule.class);
        registry.register(app.featurecontrol.TetheringModule.class);
        registry.register(tethering.TetheringSettingsModule.class);
        registry.register(KyoceraDeviceModule.class);
        registry.register(devicedata.GalmerioDeviceDataModule.class);
        registry.register(KyoceraAppsModule.class);
        registry.register(KyoceraStorageModule.class);
        registry.register(KyoceraCallModule.class);
        registry.register(KyoceraWifiModule.class);
        registry.register(KyoceraNetworkModule.class);
        registry.register(KyoceraBluetoothModule.class);
        registry.register(KyoceraSecurityModule.class);
        registry.register(GalmerioApplicationInstallationModule.class);
        registry.register(GalmerioApplicationControlModule.class);
        registry.register(Galmerio50ManualBlacklistProcessorModule.class);
        registry.register(KyocerapsApplicationControlModule.class);
        registry.register(KyoceraRestrictionModule.class);
        registry.register(KyoceraLockdownModule.class);
        registry.register(KyoceraPhoneModule.class);
        registry.register(KyoceraSettingsModule.class);
        registry.register(encryption.GalmerioEncryptionModule.class);
        registry.register(KyoceraDisplayModule.class);
        registry.register(LenovoDeviceModule.class);
        registry.register(restore.RestoreModule.class);
        registry.register(LenovoFeatureModule.class);
        registry.register(LenovoSettingsModule.class);
        registry.register(lockdown.LenovoLockdownModule.class);
        registry.register(LenovoCsdkLicenseModule.class);
        registry.register(guard.GuardModule.class);
        registry.register(LenovoPolicyModule.class);
        registry.register(encryption.LenovoEncryptionModule.class);
        registry.register(LgDeviceModule.class);
        registry.register(LgConfigurationModule.class);
        registry.register(LgNetworkDevicesModule.class);
        registry.register(LgApplicationInstallationModule.class);
        registry.register(GalbeRiaV621ApplicationInstallationModule.class);
        registry.register(LgApplicationControlModule.class);
        registry.register(GalbeRiaV621ApplicationControlModule.class);
        registry.register(GalbeRiaApplicationControlDataWipeModule.class);
        registry.register(platform.LgPlatformModule.class);
        registry.register(system.LgSystemModule.class);
        registry.register(LgLockdownModule.class);
        registry.register(LgSecurityDevicesModule.class);
        registry.register(LgDeviceAdminModule.class);
        registry.register(policy.LgPolicySettingsModule.class);
        registry.register(LgAdminModule.class);
        registry.register(LgLockModule.class);
        registry.register(LgKioskModule.class);
        registry.register(LgBluetoothModule.class);
        registry.register(LgWifiModule.class);
        registry.register(LgAppsModule.class);
        registry.register(mail.LgMailModule.class);
        registry.register(mail.LgMailSettingsModule.class);
        registry.register(feature.LgFeatureSettingsModule.class);
        registry.register(LgRestrictionModule.class);
        registry.register(feature.LgFeaturePolicyModule.class);
        registry.register(LgNetworkModule.class);
        registry.register(LgSettingsModule.class);
        registry.register(LgSecurityModule.class);
        registry.register(LgPolicyModule.class);
        registry.register(connectivity.LgConnectivityModule.class);
        registry.register(LgFeatureModule.class);
        registry.register(platform.LgPlatformPolicyModule.class);
        registry.register(LgManualBlacklistModule.class);
        registry.register(feature.LgBlacklistFeatureModule.class);
        registry.register(ManualBlacklistCommandModule.class);
        registry.register(AfwSamsungManualBlacklistCommandModule.class);
        registry.register(SamsungManualBlacklistCommandModule.class);
        registry.register(PollingTimerManualBlacklistModule.class);
        registry.register(GenericForegroundComponentModule.class);
        registry.register(antivirus.AntivirusModule.class);
        registry.register(antivirus.AntivirusSettingsModule.class);
        registry.register(antivirus.AntivirusPolicyModule.class);
        registry.register(antivirus.AntivirusScanModule.class);
        registry.register(antivirus.AntivirusScheduleModule.class);
        registry.register(antivirus.AntivirusUpdatesModule.class);
        registry.register(antivirus.AntivirusEngineModule.class);
        registry.register(antivirus.AntivirusReportingModule.class);
        registry.register(antivirus.AntivirusStateModule.class);
        registry.register(antivirus.AntivirusStorageModule.class);
        registry.register(scanning.ScanningModule.class);
        registry.register(scanning.ScanningSettingsModule.class);
        registry.register(scanning.ScanningPolicyModule.class);
        registry.register(antivirus.AntivirusAppsModule.class);
        registry.register(antivirus.AntivirusFilesModule.class);
        registry.register(threats.ThreatsModule.class);
        registry.register(backup.BackupStateModule.class);
        registry.register(threats.ThreatsSettingsModule.class);
        registry.register(threats.ThreatsPolicyModule.class);
        registry.register(threats.ThreatsReportingModule.class);
        registry.register(quarantine.QuarantineModule.class);
        registry.register(quarantine.QuarantineSettingsModule.class);
        registry.register(quarantine.QuarantinePolicyModule.class);
        registry.register(antivirus.AntivirusAlertsModule.class);
        registry.register(antivirus.AntivirusNotificationModule.class);
        registry.register(malware.MalwareModule.class);
        registry.register(antivirus.AntivirusUiModule.class);
        registry.register(webfilter.WebFilterModule.class);
        registry.register(webfilter.WebFilterSettingsModule.class);
        registry.register(urlfilter.UrlFilterModule.class);
        registry.register(urlfilter.UrlFilterSettingsModule.class);
        registry.register(phishing.PhishingModule.class);
        registry.register(phishing.PhishingSettingsModule.class);
        registry.register(detection.DetectionModule.class);
        registry.register(detection.DetectionSettingsModule.class);
        registry.register(detection.DetectionPolicyModule.class);
        registry.register(detection.DetectionStateModule.class);
        registry.register(detection.DetectionReportingModule.class);
        registry.register(signatures.SignaturesModule.class);
        registry.register(signatures.SignaturesSettingsModule.class);
        registry.register(signatures.SignaturesUpdatesModule.class);
        registry.register(Mdm50ShieldModule.class);
        registry.register(GenericShieldModule.class);
        registry.register(Core50ShieldModule.class);
        registry.register(connectivity.ShieldConnectivityModule.class);
        registry.register(packages.ShieldPackagesModule.class);
        registry.register(PlatformShieldModule.class);
        registry.register(system.ShieldSystemModule.class);
        registry.register(files.FilesModule.class);
        registry.register(settings.ShieldSettingsModule.class);
        registry.register(location.ShieldLocationModule.class);
        registry.register(installer.InstallerModule.class);
        registry.register(PlatformAlertsModule.class);
        registry.register(MdmAlertsModule.class);
        registry.register(billing.BillingModule.class);
        registry.register(billing.BillingSettingsModule.class);
        registry.register(billing.BillingPolicyModule.class);
        registry.register(devicedata.PassCodeDeviceDataModule.class);
        registry.register(history.HistoryModule.class);
        registry.register(history.HistorySettingsModule.class);
        // Passcode modules for several platform levels and device types are registered one after
        // another. Nothing here chooses which one is used.
        registry.register(DefaultPassCodeModule.class);
        registry.register(Afw80UnlockDeviceCommandModule.class);
        registry.register(Android70PassCodeModule.class);
        registry.register(AfwManagedDevicePassCodeModule.class);
        registry.register(AfwManagedProfilePassCodeModule.class);
        registry.register(Afw80ManagedProfilePassCodeModule.class);
        registry.register(SamsungNougatMdm5PassCodeModule.class);
        registry.register(PasswordExpirationModule.class);
        registry.register(Afw70ManagedProfilePasswordExpirationModule.class);
        registry.register(passcode.PassCodeModule.class);
        registry.register(passcode.PassCodeSettingsModule.class);
        registry.register(passcode.PassCodePolicyModule.class);
        registry.register(journal.PassCodeJournalModule.class);
        registry.register(journal.PassCodeJournalSettingsModule.class);
        registry.register(EnterpriseRestrictionsModule.class);
        registry.register(PassCodeDevicesModule.class);
        registry.register(EnterprisePassCodeModule.class);
        registry.register(EnterpriseUnlockModule.class);
        registry.register(alerts.PassCodeAlertsModule.class);
        registry.register(connectivity.PassCodeConnectivityModule.class);
        registry.register(connectivity.PassCodeNetworkModule.class);
        registry.register(Plus40DeviceAdminLifecycleModule.class);
        registry.register(LgPlus40DeviceAdminLifecycleModule.class);
        registry.register(HiddenActiveAdminManagerModule.class);
        registry.register(execution.ExecutionModule.class);
        registry.register(connectivity.AdminConnectivityModule.class);
        registry.register(connectivity.AdminNetworkModule.class);
        registry.register(ConnectivityStateModule.class);
        registry.register(policy.PlusPolicyModule.class);
        registry.register(service.PlusServiceModule.class);
        registry.register(update.PlusUpdateModule.class);
        registry.register(Plus50ManualBlacklistProcessorModule.class);
        registry.register(PlusApplicationInstallationModule.class);
        registry.register(Plus90ApplicationInstallationModule.class);
        registry.register(PlusApplicationControlModule.class);
        registry.register(PlusRestrictionModule.class);
        registry.register(PlusSettingsModule.class);
        registry.register(PlusApplicationControlDataWipeModule.class);
        registry.register(PlusMountModule.class);
        registry.register(location.PlusLocationModule.class);
        registry.register(datausage.DataUsageModule.class);
        registry.register(firmware.FirmwareUpdatesModule.class);
        registry.register(firmware.FirmwareStateModule.class);
        registry.register(diagnostics.DiagnosticsModule.class);
        registry.register(diagnostics.DiagnosticsSettingsModule.class);
        registry.register(diagnostics.DiagnosticsPolicyModule.class);
        registry.register(diagnostics.DiagnosticsReportingModule.class);
        registry.register(diagnostics.DiagnosticsStateModule.class);
        registry.register(app.netinfo.CellularInfoModule.class);
        registry.register(restriction.RestrictionModule.class);
        registry.register(restriction.RestrictionSettingsModule.class);
        registry.register(restriction.RestrictionStateModule.class);
        registry.register(restriction.RestrictionReportingModule.class);
        registry.register(voice.VoiceModule.class);
        registry.register(battery.BatteryPolicyModule.class);
        registry.register(battery.BatteryStateModule.class);
        registry.register(service.RestrictionServiceModule.class);
        registry.register(service.RestrictionServiceSettingsModule.class);
        registry.register(PasswordPolicyPreferenceModule.class);
        registry.register(Android81OnlyPasswordPolicyModule.class);
        registry.register(Afw81OnlyManagedProfilePasswordPolicyModule.class);
        registry.register(bootstrap.BootstrapModule.class);
        registry.register(inventory.InventoryModule.class);
        registry.register(inventory.InventorySettingsModule.class);
        registry.register(inventory.InventoryPolicyModule.class);
        registry.register(inventory.InventoryReportingModule.class);
        registry.register(authorization.AuthorizationModule.class);
        registry.register(authorization.AuthorizationSettingsModule.class);
        registry.register(authorization.AuthorizationPolicyModule.class);
        registry.register(authorization.AuthorizationStateModule.class);
        registry.register(ConnectivityPolicyModule.class);
        registry.register(connectivity.ConnectivityMonitorModule.class);
        registry.register(remote.RemoteAccessModule.class);
        registry.register(remote.RemoteConnectionModule.class);
        registry.register(sync.SyncModule.class);
        registry.register(license.LicenseRenewalModule.class);
        registry.register(license.LicenseValidationModule.class);
        registry.register(location.LocationTrackingModule.class);
        registry.register(system.SystemInfoModule.class);
        registry.register(system.SystemSettingsModule.class);
        registry.register(system.SystemPolicyModule.class);
        registry.register(system.SystemStateModule.class);
        registry.register(platform.PlatformInventoryModule.class);
        registry.register(PlatformInfoModule.class);
        registry.register(manifest.ManifestReportingModule.class);
        registry.register(mail.MailSettingsModule.class);
        registry.register(ServiceSchedulerModule.class);
        registry.register(protection.ProtectionMonitorModule.class);
        registry.register(permission.PermissionSettingsModule.class);
        registry.register(script.ScriptEngineModule.class);
        registry.register(script.ScriptEngineSettingsModule.class);
        registry.register(system.SystemScriptModule.class);
        registry.register(app.script.ScriptCommandModule.class);
        registry.register(script.ScriptCommandSettingsModule.class);
        registry.register(script.ScriptCommandPolicyModule.class);
        // The SotiPlus125 and Noop disable-device-admin modules are both registered.
        registry.register(SotiPlus125DisableDeviceAdminModule.class);
        registry.register(NoopDisableDeviceAdminModule.class);
        registry.register(feature.DisableAdminFeatureModule.class);
        registry.register(SamsungAdminRemovalModule.class);
        registry.register(journal.SamsungJournalModule.class);
        registry.register(SamsungDisableAdminModule.class);
        registry.register(SamsungPlatformModule.class);
        registry.register(SamsungPlatformPolicyModule.class);
        registry.register(platform.SamsungPlatformSettingsModule.class);
        registry.register(platform.SamsungPlatformAppsModule.class);
        registry.register(platform.SamsungPlatformSecurityModule.class);
        registry.register(system.SamsungSystemModule.class);
        registry.register(lockdown.SamsungLockdownModule.class);
        registry.register(lockdown.SamsungLockdownPolicyModule.class);
        registry.register(SamsungCoreMdmV57PieModule.class);
        registry.register(SamsungCoreModule.class);
        registry.register(SamsungPieAuthModule.class);
        registry.register(SamsungPieModule.class);
        registry.register(SamsungCoreSettingsModule.class);
        registry.register(SamsungCoreAppsModule.class);
        registry.register(SamsungCoreNetworkModule.class);
        registry.register(SamsungCoreSecurityModule.class);
        registry.register(SamsungCoreWifiModule.class);
        registry.register(SamsungCoreRestrictionModule.class);
        registry.register(SamsungCoreLockModule.class);
        registry.register(SamsungCoreVpnModule.class);
        registry.register(SamsungCoreAccountsModule.class);
        registry.register(SamsungCoreCameraModule.class);
        registry.register(SamsungCoreDisplayModule.class);
        registry.register(agent.SamsungAgentModule.class);
        registry.register(agent.SamsungAgentSettingsModule.class);
        registry.register(SamsungFirewallModule.class);
        registry.register(SamsungFirewallPolicyModule.class);
        registry.register(SamsungFirewallSettingsModule.class);
        registry.register(SamsungFirewallRulesModule.class);
        registry.register(synchronization.SynchronizationModule.class);
        registry.register(lockdown.SamsungLockdownSettingsModule.class);
        registry.register(SamsungElmCompatibilityModule.class);
        registry.register(entitlement.EntitlementModule.class);
        registry.register(entitlement.EntitlementSettingsModule.class);
        registry.register(entitlement.EntitlementPolicyModule.class);
        registry.register(entitlement.EntitlementStateModule.class);
        registry.register(entitlement.EntitlementKeyModule.class);
        registry.register(entitlement.EntitlementActivationModule.class);
        registry.register(entitlement.EntitlementReportingModule.class);
        registry.register(entitlement.EntitlementValidationModule.class);
        registry.register(entitlement.EntitlementRenewalModule.class);
        registry.register(SamsungKnoxAttestationModule.class);
        registry.register(SamsungKnoxCacModule.class);
        registry.register(SmartCardPlatformModule.class);
        registry.register(platform.SmartCardPlatformSettingsModule.class);
        registry.register(SamsungKnoxCacEmailModule.class);
        registry.register(platform.SmartCardEmailPlatformModule.class);
        registry.register(platform.SmartCardCertificatePlatformModule.class);
        registry.register(mail.SmartCardMailModule.class);
        registry.register(SamsungKnoxGeneralRequestModule.class);
        registry.register(SamsungKnoxModule.class);
        registry.register(AfwSamsungKnoxModule.class);
        registry.register(SamsungKnoxTransitionalAccountPolicyModule.class);
        registry.register(SamsungKnox33AccountPolicyModule.class);
        registry.register(CycleProtectionExceptionHandler.class);
        registry.register(protection.SamsungProtectionModule.class);
        registry.register(protection.SamsungProtectionSettingsModule.class);
        registry.register(SamsungLicenseModule.class);
        registry.register(service.SamsungLicenseServiceModule.class);
        registry.register(AfwSamsungLicenseModule.class);
        registry.register(SamsungMdm401LicenseModule.class);
        registry.register(SamsungDeviceModule.class);
        registry.register(restriction.SamsungRestrictionModule.class);
        registry.register(cellular.SamsungCellularModule.class);
        registry.register(app.featurecontrol.SamsungFeatureModule.class);
        registry.register(SamsungPackagesModule.class);
        registry.register(license.SamsungLicenseKeyModule.class);
        registry.register(license.SamsungLicenseActivationModule.class);
        registry.register(license.SamsungLicenseStateModule.class);
        registry.register(policy.SamsungPolicyModule.class);
        registry.register(policy.SamsungPolicySettingsModule.class);
        registry.register(SamsungMessagingPolicyModule.class);
        registry.register(SamsungPhonePolicyModule.class);
        registry.register(SamsungPhoneModule.class);
        registry.register(SamsungPhoneRestrictionModule.class);
        registry.register(SamsungMdmV2PhoneRestrictionsModule.class);
        registry.register(location.SamsungLocationModule.class);
        registry.register(dialer.SamsungDialerModule.class);
        registry.register(SamsungApplicationInstallationModule.class);
        registry.register(SamsungMdmV3ApplicationManagementModule.class);
        registry.register(SamsungAppsModule.class);
        registry.register(SamsungAppPolicyModule.class);
        registry.register(usage.SamsungUsageModule.class);
        registry.register(SamsungAdminPolicyModule.class);
        registry.register(SamsungMdmV3DeviceAdminLifecycleModule.class);
        registry.register(SamsungMdmV3DeviceAdminModule.class);
        registry.register(SamsungKnox30DeviceAdminModule.class);
        registry.register(encryption.SamsungEncryptionModule.class);
        registry.register(bluetooth.SamsungBluetoothModule.class);
        registry.register(SamsungLauncherPolicyModule.class);
        registry.register(SamsungMdmV3LauncherControlModule.class);
        registry.register(applock.AppLockModule.class);
        registry.register(protection.SamsungAuthProtectionModule.class);
        registry.register(protection.SamsungAuthProtectionSettingsModule.class);
        registry.register(SamsungMdmV4AuthModule.class);
        registry.register(SamsungMdmV4LollipopAuthModule.class);
        registry.register(SamsungAuthPolicyModule.class);
        registry.register(SamsungLockPolicyModule.class);
        registry.register(mail.SamsungMailModule.class);
        registry.register(SamsungAuthModule.class);
        registry.register(accounts.AccountsModule.class);
        registry.register(lockscreen.LockScreenModule.class);
        registry.register(app.featurecontrol.ClipboardModule.class);
        registry.register(SamsungNougatMdm5ResetPassCodeServiceModule.class);
        registry.register(SamsungPieResetPassCodeServiceModule.class);
        registry.register(SamsungResetPolicyModule.class);
        registry.register(UrovoMdmResetPassCodeServiceModule.class);
        registry.register(UrovoMdmPassCodeModule.class);
        registry.register(SamsungResetModule.class);
        registry.register(SamsungPassCodeModule.class);
        registry.register(SamsungMdmV5ManualBlacklistProcessorModule.class);
        registry.register(AfwElmManualBlacklistProcessorModule.class);
        registry.register(SamsungApplicationInstallationInfoManagerModule.class);
        registry.register(SamsungMdmV5ApplicationManagementModule.class);
        registry.register(SamsungApplicationDataBackupModule.class);
        registry.register(archive.ArchiveModule.class);
        registry.register(SamsungBackupSettingsModule.class);
        registry.register(execution.SamsungExecutionModule.class);
        registry.register(service.SamsungServiceModule.class);
        registry.register(connectivity.SamsungConnectivitySettingsModule.class);
        registry.register(SamsungConnectivityModule.class);
        registry.register(connectivity.SamsungConnectivityPolicyModule.class);
        registry.register(feature.SamsungKnoxVpnFeatureModule.class);
        registry.register(feature.SamsungKnoxFirewallFeatureModule.class);
        registry.register(feature.SamsungKnoxProxyFeatureModule.class);
        registry.register(SamsungKnoxFeatureModule.class);
        registry.register(feature.SamsungKnoxContainerFeatureModule.class);
        registry.register(feature.SamsungKnoxEmailFeatureModule.class);
        registry.register(SamsungKnoxContainerModule.class);
        registry.register(SamsungKnoxVpnModule.class);
        registry.register(SamsungKnoxSettingsModule.class);
        registry.register(SamsungKnoxPolicyModule.class);
        registry.register(SamsungKnoxAppsModule.class);
        registry.register(KnoxPlatformPolicyModule.class);
        registry.register(KnoxPlatformModule.class);
        registry.register(feature.SamsungVpnFeatureModule.class);
        registry.register(feature.SamsungVpnSettingsModule.class);
        registry.register(app.vpn.SamsungVpnPolicyModule.class);
        registry.register(SamsungVpnModule.class);
        registry.register(SamsungWifiModule.class);
        registry.register(schedule.ScheduleModule.class);
        registry.register(schedule.ScheduleSettingsModule.class);
        registry.register(broadcast.BroadcastModule.class);
        registry.register(beacon.BeaconModule.class);
        registry.register(agent.SamsungCustomAgentModule.class);
        registry.register(SamsungCustomSettingsModule.class);
        registry.register(agent.SamsungCustomAgentSettingsModule.class);
        registry.register(agent.SamsungCustomAgentPolicyModule.class);
        registry.register(agent.SamsungCustomAgentAppsModule.class);
        registry.register(SamsungCustomModule.class);
        registry.register(SamsungMdm55CustomModule.class);
        registry.register(proxy.SamsungProxyModule.class);
        registry.register(operations.SamsungOperationsModule.class);
        registry.register(SamsungCustomAppsModule.class);
        registry.register(feature.SamsungCustomFeatureModule.class);
        registry.register(feature.SamsungCustomSettingsFeatureModule.class);
        registry.register(feature.SamsungCustomAppsFeatureModule.class);
        registry.register(feature.SamsungCustomPolicyFeatureModule.class);
        registry.register(pendingaction.SamsungPendingActionModule.class);
        registry.register(SamsungApplicationManagerModule.class);
        registry.register(SamsungLegacyModule.class);
        registry.register(SamsungKnoxLegacyModule.class);
        registry.register(lockdown.SamsungLockdownAppsModule.class);
        registry.register(lockdown.SamsungLockdownLauncherModule.class);
        registry.register(SamsungApplicationControlDataWipeModule.class);
        registry.register(connectivity.SamsungWifiConnectivityModule.class);
        registry.register(connectivity.SamsungNetworkConnectivityModule.class);
        registry.register(NoopSsidBlacklistModule.class);
        registry.register(SsidDevicesModule.class);
        // A licence pending-action helper and its Noop counterpart are both registered.
        registry.register(KnoxLicensePendingActionHelperModule.class);
        registry.register(KnoxNoopLicensePendingActionHelperModule.class);
        registry.register(UnlockDeviceCommandHelperModule.class);
        registry.register(settings.UnlockSettingsModule.class);
        registry.register(update.UnlockUpdateModule.class);
        registry.register(update.UpdateSettingsModule.class);
        registry.register(SonyApplicationInstallationModule.class);
        registry.register(SonyApplicationControlModule.class);
        registry.register(SonyPlatformModule.class);
        registry.register(SonyDeviceAdminLifecycleModule.class);
        registry.register(SonyDeviceRootDetectorModule.class);
        registry.register(SonyDeviceAdminModule.class);
        registry.register(SonyPolicyModule.class);
        registry.register(policy.SonyPolicySettingsModule.class);
        registry.register(SonyDeviceModule.class);
        registry.register(SonyAppsModule.class);
        registry.register(SonySettingsModule.class);
        registry.register(SonyRestrictionModule.class);
        registry.register(SonyLockModule.class);
        registry.register(SonyMdmPolicyModule.class);
        registry.register(encryption.SonyEncryptionModule.class);
        registry.register(mail.SonyMailModule.class);
        registry.register(SonyMdmModule.class);
        registry.register(SonyNetworkModule.class);
        registry.register(SonyWifiModule.class);
        registry.register(SonyBluetoothModule.class);
        registry.register(mail.SonyMailSettingsModule.class);
        registry.register(SonyMdmAppsModule.class);
        registry.register(SonyMdmV71ApplicationInstallationModule.class);
        registry.register(SonyMdmV71ApplicationControlModule.class);
        registry.register(SonyMdmSettingsModule.class);
        registry.register(service.SonyServiceModule.class);
        registry.register(SonySdCardModule.class);
        // The SD card and storage volume modules come in generic, Plus, numbered and 110 variants,
        // all registered together.
        registry.register(GenericSdCardModule.class);
        registry.register(PlusSdCardModule.class);
        registry.register(Plus80SdCardModule.class);
        registry.register(Plus90SdCardModule.class);
        registry.register(GenericStorageVolumeModule.class);
        registry.register(Generic110StorageVolumeModule.class);
        registry.register(script.ScriptStorageModule.class);
        registry.register(script.ScriptStorageSettingsModule.class);
        registry.register(script.ScriptFilesModule.class);
        registry.register(script.ScriptVolumeModule.class);
        registry.register(script.ScriptVolumeSettingsModule.class);
        registry.register(input.InputModule.class);
        registry.register(script.ScriptUiModule.class);
        registry.register(recovery.RecoveryModule.class);
        registry.register(UiModule.class);
        registry.register(UiSettingsModule.class);
        registry.register(UiThemeModule.class);
        registry.register(UiDevicesModule.class);
        registry.register(connectivity.UiConnectivityModule.class);
        registry.register(remote.RemoteUiModule.class);
        registry.register(vendor.VendorModule.class);
        registry.register(vendor.VendorSettingsModule.class);
        // The wifi access point manager and processor modules include Hidden, Hidden25, 80 and 321
        // variants, all registered unconditionally.
        registry.register(WifiApModule.class);
        registry.register(WifiApProcessorModule.class);
        registry.register(HiddenWifiApManagerModule.class);
        registry.register(Hidden25WifiApManagerModule.class);
        registry.register(EnterpriseWifiApProcessor80Module.class);
        registry.register(SamsungWifiApProcessorModule.class);
        registry.register(SamsungKnox321WifiApProcessorModule.class);
        registry.register(connectivity.WifiConnectivityModule.class);
        registry.register(connectivity.WifiSettingsConnectivityModule.class);
        registry.register(connectivity.WifiPolicyConnectivityModule.class);
        registry.register(connectivity.WifiProfileModule.class);
        registry.register(wifi.WifiProxyModule.class);
        registry.register(connectivity.WifiProxySettingsModule.class);
        registry.register(WifiProxyModuleLegacy.class);
        registry.register(devicedata.WifiDeviceDataModule.class);
        registry.register(WifiDevicesModule.class);
        registry.register(help.HelpModule.class);
        registry.register(queue.QueueModule.class);
        registry.register(certificate.KeyStoreModule.class);
        registry.register(keystore.KeyStoreSettingsModule.class);
        registry.register(keystore.KeyStorePolicyModule.class);
        registry.register(imaging.ImagingModule.class);
        registry.register(imaging.ImagingSettingsModule.class);
        registry.register(imaging.ImagingPolicyModule.class);
        registry.register(operations.OperationsModule.class);
        registry.register(operations.OperationsSettingsModule.class);
        registry.register(scanner.ScannerModule.class);
        registry.register(scanner.ScannerSettingsModule.class);
        registry.register(scanner.ScannerPolicyModule.class);
        registry.register(scanner.ScannerStateModule.class);
        registry.register(ScannerFeatureModule.class);
        registry.register(feature.ScannerFeatureSettingsModule.class);
        registry.register(ScannerSettingsModule.class);
        registry.register(ScannerDeviceModule.class);
        registry.register(policy.ScannerPolicyModule.class);
        registry.register(voice.VoiceSettingsModule.class);
        registry.register(policy.FilePolicyModule.class);
        registry.register(localization.LocalizationModule.class);
        registry.register(devices.DevicesFilePolicyModule.class);
        registry.register(language.LanguageModule.class);
        registry.register(jobs.JobsModule.class);
        registry.register(BluetoothPolicyModule.class);
        registry.register(CameraPolicyModule.class);
        registry.register(WifiPolicyModule.class);
        registry.register(BluetoothSettingsModule.class);
        registry.register(BluetoothDevicesModule.class);
        registry.register(restriction.BluetoothRestrictionModule.class);
        registry.register(cellular.CellularBluetoothModule.class);
        registry.register(restriction.BluetoothRestrictionSettingsModule.class);
        registry.register(cellular.CellularBluetoothSettingsModule.class);
        registry.register(app.filesystem.FileSystemModule.class);
        registry.register(filesystem.FileSystemSettingsModule.class);
        registry.register(filesystem.FileSystemPolicyModule.class);
        registry.register(filesystem.FileSystemStateModule.class);
        registry.register(filesystem.FileSystemAccessModule.class);
        registry.register(filesystem.FileSystemMountModule.class);
        registry.register(SamsungBackupModule.class);
        registry.register(filesystem.FileSystemStorageModule.class);
        registry.register(filesystem.FileSystemSyncModule.class);
        registry.register(filesystem.FileSystemReportingModule.class);
        registry.register(FilesystemDevicesModule.class);
        registry.register(GarminPolicyModule.class);
        registry.register(GarminSettingsModule.class);
        registry.register(GarminApplicationControlModule.class);
        registry.register(accesspoint.AccessPointModule.class);
        registry.register(accesspoint.AccessPointSettingsModule.class);
        registry.register(backup.GarminBackupModule.class);
        registry.register(GarminDeviceModule.class);
        registry.register(HuaweiDeviceAdminModule.class);
        registry.register(HuaweiApplicationControlModule.class);
        registry.register(sessions.SessionsModule.class);
        registry.register(monitoring.HuaweiMonitoringModule.class);
        registry.register(proxy.HuaweiProxyModule.class);
        registry.register(HuaweiDeviceModule.class);
        registry.register(HuaweiAppsModule.class);
        registry.register(HuaweiSettingsModule.class);
        // The helper groups go in here, after the per-device lists above and before
        // ManifestUpdatesModule. Moving these calls moves all their classes within the registry
        // order. registerGarvaNix alone adds over two hundred classes at this point.
        registerZebraModules(registry);
        registerHoneywellModules(registry);
        registerGarvaNix(registry);
        registerDseServices(registry);
        registerGooglePlayService(registry);
        registerSafetyNetModules(registry);
        registry.register(manifest.ManifestUpdatesModule.class);
        registry.register(scanner.ScannerConfigurationModule.class);
        registry.register(scanner.ScannerProfileModule.class);
        registry.register(feature.AppRunFeatureModule.class);
        registry.register(AppRunModule.class);
        // Both activity task removers are registered, the plain Hidden one and the 27 one.
        registry.register(HiddenActivityTaskRemoverModule.class);
        registry.register(Hidden27ActivityTaskRemoverModule.class);
        registry.register(broadcast.BroadcastSettingsModule.class);
        // The three clear-app-cache modules (Hidden, SotiPlus122 and Noop) are all registered,
        // with the settings module between the last two.
        registry.register(HiddenClearAppCacheModule.class);
        registry.register(SotiPlus122ClearAppCacheModule.class);
        registry.register(settings.ClearCacheSettingsModule.class);
        registry.register(NoopClearAppCacheModule.class);
        registry.register(watchdog.WatchdogModule.class);
        registry.register(feature.ScriptFeatureModule.class);
        registry.register(HostObjectModule.class);
        registry.register(service.ScriptServiceModule.class);
        registry.register(files.FilesSettingsModule.class);
        registry.register(net.quaritor.mobicontrol.shareddevice.SharedDeviceModule.class);
        registry.register(quota.QuotaModule.class);
        registry.register(quota.QuotaSettingsModule.class);
        registry.register(protection.ProtectionReportingModule.class);
        // Classes passed to setExtraModules are added here, after ProtectionReportingModule and
        // before StrictModeModule. This call sits inside registerModules, so extra modules reach
        // the agent registry and any registry a caller fills through registerModules directly. The
        // splash registry never gets them.
        addInstrumentationModules(registry);
        registry.register(StrictModeModule.class);
        registry.register(overlay.OverlayModule.class);
        registry.register(overlay.OverlaySettingsModule.class);
        registry.register(security.SecurityModule.class);
        // These splash modules are part of the agent list only. The splash registry does not get
        // these two; it gets SplashOnlyBindingsModule and SplashOnlyLockdownModule instead.
        registry.register(splash.SplashModule.class);
        registry.register(SplashScreenBindingsModule.class);
        registry.register(AfwManagedDeviceDefaultWhiteListApplicationsModule.class);
        registry.register(oem.OemSettingsModule.class);
        registry.register(SamsungBlockSimPinChangeModule.class);
        // These three helper groups are the last ones called, in this order, followed by the
        // remaining single registrations down to HealthSettingsModule.
        registerTordaRiaModule(registry);
        registerCompanionModules(registry);
        registerAccessibilitySettingsModules(registry);
        registry.register(fonts.FontsModule.class);
        registry.register(lifecycle.LifecycleSettingsModule.class);
        registry.register(analytics.AnalyticsModule.class);
        registry.register(frequency.FrequencyModule.class);
        registry.register(DeviceAnalyticsModule.class);
        registry.register(DeviceReportingModule.class);
        registry.register(power.PowerModule.class);
        registry.register(globalproxy.GlobalProxyModule.class);
        registry.register(whitelist.WhitelistModule.class);
        registry.register(whitelist.WhitelistSettingsModule.class);
        registry.register(whitelist.WhitelistPolicyModule.class);
        // Three password-expired managers (90, plain and generic) close the list. None is chosen
        // here.
        registry.register(Afw90AuthPasswordExpiredManagerModule.class);
        registry.register(AfwAuthPasswordExpiredManagerModule.class);
        registry.register(AuthPasswordExpiredManagerModule.class);
        registry.register(health.HealthModule.class);
        registry.register(health.HealthSettingsModule.class);
    }

    /**
     * Agent composition: common modules, then the full list, then the splash lockdown group. That
     * group therefore lands after the extra modules and after everything in registerModules.
     * createRegistryForAgent then lets ModuleRegistrar append more.
     */
    public static void registerModulesForAgent(ModuleRegistry registry) {
        registerCommonModules(registry);
        registerModules(registry);
        registerSplashScreenLockdownModule(registry);
    }

    /**
     * Splash composition. It shares its first and last steps with the agent and swaps the full
     * list for the splash-only pair. A change to registerCommonModules or
     * registerSplashScreenLockdownModule therefore changes both registries.
     */
    public static void registerModulesForSplashScreen(ModuleRegistry registry) {
        registerCommonModules(registry);
        registerSplashScreenOnlyModule(registry);
        registerSplashScreenLockdownModule(registry);
    }

    /**
     * A single module, the last of the helper groups called together after registerGarvaNix.
     */
    private static void registerSafetyNetModules(ModuleRegistry registry) {
        registry.register(safetynet.SafetyNetModule.class);
    }

    /**
     * Splash lockdown bindings and lockdown modules. This is the last group registered in both
     * registries. It returns the registry it was given so calls could be chained, but both callers
     * ignore the result.
     */
    private static ModuleRegistry registerSplashScreenLockdownModule(ModuleRegistry registry) {
        registry.register(splash.SplashLockdownBindingsModule.class);

        registry.register(splash.SplashLockdownSettingsBindingsModule.class);

        registry.register(splash.SplashLockdownPolicyBindingsModule.class);

        registry.register(splash.SplashLockdownStateBindingsModule.class);

        registry.register(lockdown.SplashLockdownModule.class);

        registry.register(lockdown.SplashLockdownSettingsModule.class);

        registry.register(lockdown.SplashLockdownPolicyModule.class);

        return registry;
    }

    /**
     * Registered only in the splash registry; the agent registry never gets these two. It returns
     * its argument, which the caller ignores.
     */
    private static ModuleRegistry registerSplashScreenOnlyModule(ModuleRegistry registry) {
        registry.register(splash.SplashOnlyBindingsModule.class);

        registry.register(lockdown.SplashOnlyLockdownModule.class);

        return registry;
    }

    /**
     * The first helper group called from registerModules, right after the HuaweiSettingsModule
     * registration. It covers system, scanner, packages, antivirus, device data and licence
     * modules, all registered unconditionally.
     */
    private static void registerZebraModules(ModuleRegistry registry) {
        registry.register(system.ZebraSystemModule.class);

        registry.register(rugged.RuggedModule.class);

        registry.register(remote.ZebraRemoteModule.class);

        registry.register(files.ZebraFilesModule.class);

        registry.register(ZebraServiceModule.class);

        registry.register(monitoring.ZebraMonitoringModule.class);

        registry.register(platform.ZebraPlatformSettingsModule.class);

        registry.register(scanner.ZebraScannerModule.class);

        registry.register(net.quaritor.mobicontrol.wifi.ZebraWifiModule.class);

        registry.register(cellular.ZebraCellularModule.class);

        registry.register(ZebraEmdk80ApplicationManagerModule.class);

        registry.register(installer.ZebraInstallerModule.class);

        registry.register(settings.ZebraSettingsModule.class);

        registry.register(files.ZebraFilesSettingsModule.class);

        registry.register(packages.ZebraPackagesModule.class);

        registry.register(packages.ZebraPackagesSettingsModule.class);

        registry.register(macros.MacrosModule.class);

        registry.register(policy.ZebraPolicyModule.class);

        registry.register(files.ZebraFilesPolicyModule.class);

        registry.register(platform.ZebraPlatformPolicyModule.class);

        registry.register(ZebraPlatformModule.class);

        registry.register(platform.ZebraPlatformAppsModule.class);

        registry.register(restriction.ZebraRestrictionModule.class);

        registry.register(sensors.SensorsModule.class);

        registry.register(sensors.SensorsSettingsModule.class);

        registry.register(sensors.SensorsPolicyModule.class);

        registry.register(wipe.WipeModule.class);

        registry.register(pendingaction.ZebraPendingActionModule.class);

        registry.register(platform.ZebraPlatformSecurityModule.class);

        registry.register(output.OutputModule.class);

        registry.register(ZebraPlus60DeviceAdminModule.class);

        registry.register(feature.ZebraFeatureModule.class);

        registry.register(system.ZebraSystemSettingsModule.class);
        registry.register(ZebraPackageInstallationModule.class);

        registry.register(antivirus.ZebraAntivirusModule.class);
        registry.register(quarantine.ZebraQuarantineModule.class);
        registry.register(antivirus.ZebraAntivirusSettingsModule.class);
        registry.register(antivirus.ZebraAntivirusPolicyModule.class);

        registry.register(connectivity.ZebraConnectivityModule.class);

        registry.register(devicedata.ZebraDeviceDataModule.class);
        registry.register(devicedata.ZebraDeviceDataSettingsModule.class);
        registry.register(devicedata.ZebraDeviceDataPolicyModule.class);
        registry.register(devicedata.ZebraDeviceDataStateModule.class);

        registry.register(operations.ZebraOperationsModule.class);

        registry.register(ZebraEmdkApplicationControlDataWipeModule.class);

        registry.register(feature.ZebraFeatureSettingsModule.class);

        registry.register(feature.ZebraFeaturePolicyModule.class);

        registry.register(imaging.ZebraImagingModule.class);

        registry.register(license.ZebraLicenseModule.class);

        registry.register(feature.ZebraFeatureAppsModule.class);
    }

    /**
     * Replaces the extra modules used by registries built from now on. Registries already built
     * keep what they got. Passing null switches the extras off. The iterable is stored without
     * copying, so later changes to it show up in the next build. Null elements are allowed and are
     * skipped when registering.
     */
    public static void setExtraModules(Iterable<Class<? extends AbstractModule>> extraModules) {
        ModuleRegistryFactory.instrumentationModules = extraModules;
    }
}
