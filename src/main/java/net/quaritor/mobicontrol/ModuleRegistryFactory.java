/*
 * Builds ordered lists of Guice module classes for the agent and for its splash screen by calling
 * register on a fresh ModuleRegistry once per class. createRegistryForAgent runs
 * registerModulesForAgent, which adds AndroidModule, then the long registerModules sequence, then
 * the splash lockdown helper; it then hands the same registry and the ToggleManager to
 * ModuleRegistrar. createRegistryForSplashScreen runs only the common step and the two splash
 * helpers. registerModules calls its helper groups partway through, so their classes sit between
 * the wifi run and the activity-task and cache classes. The only mutable state is the static
 * instrumentationModules field, so setExtraModules must be called before a registry is built for
 * its classes to be included.
 */
package net.quaritor.mobicontrol;

import android.annotation.SuppressLint;

import com.google.inject.AbstractModule;

import telvefen.DisabledTelveFenModule;

import app.catalog.CompanionAppCatalogModule;

import app.featurecontrol.CellularDataModule;
import app.agent2.CellularIdModule;

import wifi.WifiProxyModuleLegacy;

import wifi.toggle.ToggleManager;

import certificate.AfwCertificateModule;
import app.collection.AfwCopeModule;
import app.kickoff.AfwProvisioningModule;
import certificate.EnterpriseCertificateModule;
import device.control.LgDeviceModule;
import wifi.LgWifiModule;
import garvanix.SamsungCoreModule;
import device.control.SamsungDeviceModule;
import garvanix.SamsungKnoxPolicyModule;
import garvanix.SamsungLegacyModule;
import device.control.SonyDeviceModule;

import encryption.EncryptionModule2;

import app.exchange.snapshot.SamsungExchangeSnapshotBinding;

import lockdown.LockdownAuthenticationBindings;
import wifi.SamsungWifiModule;

import app.modules.ModuleRegistrar;
import app.modules.ModuleRegistry;

import lockdown.AfwLockdownModule;
import lockdown.LgLockdownModule;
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
import net.quaritor.mobicontrol.admin.OompMaximumPasswordPolicyModule;
import net.quaritor.mobicontrol.admin.Plus40DeviceAdminLifecycleModule;
import net.quaritor.mobicontrol.admin.SamsungKnox30DeviceAdminModule;
import net.quaritor.mobicontrol.admin.SamsungMdmV3DeviceAdminLifecycleModule;
import net.quaritor.mobicontrol.admin.SamsungMdmV3DeviceAdminModule;
import net.quaritor.mobicontrol.admin.SonyDeviceAdminModule;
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
import net.quaritor.mobicontrol.admin.NoopDisableDeviceAdminModule;
import net.quaritor.mobicontrol.admin.SonyDeviceAdminLifecycleModule;
import net.quaritor.mobicontrol.admin.SonyDeviceRootDetectorModule;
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
import net.quaritor.mobicontrol.core.Android110SpecificInterfacesModule;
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
import net.quaritor.mobicontrol.auth.Afw90AuthPasswordExpiredManagerModule;
import net.quaritor.mobicontrol.auth.Afw90OnlyManagedDevicePasswordPolicyModule;
import net.quaritor.mobicontrol.auth.AfwAuthPasswordExpiredManagerModule;
import net.quaritor.mobicontrol.auth.AfwManagedDevicePassCodeModule;
import net.quaritor.mobicontrol.auth.AfwManagedProfilePassCodeModule;
import net.quaritor.mobicontrol.auth.AfwManagedProfileResetPassCodeServiceModule;
import net.quaritor.mobicontrol.auth.Android70PassCodeModule;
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
import net.quaritor.mobicontrol.auth.PasswordQualityModule;
import app.exchange.snapshot.AfwCopeExchangeSnapshotBinding;
import app.location.LocationEnablerModule;
import net.quaritor.mobicontrol.auth.SamsungCoreMdmV57PieModule;
import net.quaritor.mobicontrol.auth.SamsungNougatMdm5PassCodeModule;
import net.quaritor.mobicontrol.auth.SamsungNougatMdm5ResetPassCodeServiceModule;
import net.quaritor.mobicontrol.auth.UrovoMdmPassCodeModule;
import net.quaritor.mobicontrol.auth.UrovoMdmResetPassCodeServiceModule;
import net.quaritor.mobicontrol.auth.ZebraEMDK80ManagedDeviceResetPasscodeServiceModule;
import net.quaritor.mobicontrol.core.AndroidModule;
import net.quaritor.mobicontrol.core.AndroidSpecificInterfacesModule;
import net.quaritor.mobicontrol.core.GenericDirectoryRetrieverModule;
import net.quaritor.mobicontrol.core.ParentProfileModule;
import net.quaritor.mobicontrol.core.StrictModeModule;
import net.quaritor.mobicontrol.knox.SamsungKnox33AccountPolicyModule;
import net.quaritor.mobicontrol.phone.CallRestrictionModule;
import net.quaritor.mobicontrol.phone.SamsungBlockSimPinChangeModule;
import net.quaritor.mobicontrol.knox.SamsungKnoxLegacyModule;
import net.quaritor.mobicontrol.knox.SamsungKnoxTransitionalAccountPolicyModule;
import net.quaritor.mobicontrol.knox.attestation.SamsungKnoxAttestationModule;
import net.quaritor.mobicontrol.knox.comm.SamsungKnoxGeneralRequestModule;
import net.quaritor.mobicontrol.knox.custom.SamsungMdm55CustomModule;
import net.quaritor.mobicontrol.knox.smartcard.SamsungKnoxCacEmailModule;
import net.quaritor.mobicontrol.knox.smartcard.SamsungKnoxCacModule;
import net.quaritor.mobicontrol.license.KnoxNoopLicensePendingActionHelperModule;
import net.quaritor.mobicontrol.license.LenovoCsdkLicenseModule;
import net.quaritor.mobicontrol.license.SamsungElmCompatibilityModule;
import net.quaritor.mobicontrol.mdm.SonyMdmModule;
import net.quaritor.mobicontrol.phone.CallPolicyModule;
import net.quaritor.mobicontrol.phone.EnterpriseCallPolicy90Module;
import net.quaritor.mobicontrol.phone.SamsungCallRestrictionModule;
import net.quaritor.mobicontrol.phone.SamsungMdmV2PhoneRestrictionsModule;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjectModule;
import net.quaritor.mobicontrol.sdcard.Generic110StorageVolumeModule;
import net.quaritor.mobicontrol.sdcard.GenericSdCardModule;
import net.quaritor.mobicontrol.sdcard.GenericStorageVolumeModule;
import net.quaritor.mobicontrol.sdcard.Plus80SdCardModule;
import net.quaritor.mobicontrol.ui.UiModule;
import net.quaritor.mobicontrol.sdcard.Plus90SdCardModule;
import net.quaritor.mobicontrol.sdcard.PlusMountModule;
import net.quaritor.mobicontrol.sdcard.PlusSdCardModule;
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
import app.permission.ConsentPermissionsModule;
import app.permission.PermissionControlBaseModule;
import app.permission.PermissionHandlerModule;
import policy.feature.AfwPolicyModule;
import app.systemupdate.SystemUpdatePolicyModule;




import app.kiosk.SplashScreenBindingsModule;






/**
 * SuppressLint("NewApi") turns off Android lint's API-level check for the whole class, so lint
 * reports nothing in any member here about APIs newer than the minimum SDK.
 */
@SuppressLint("NewApi")
public final class ModuleRegistryFactory {

    /**
     * Written only by setExtraModules and read only by addInstrumentationModules. It holds the
     * caller's own Iterable reference, not a copy, so the elements are read each time
     * registerModules runs. The field is null until setExtraModules is called. Because it is
     * static and never reset here, every registry built later in the same process picks up the
     * same extra classes.
     */
    private static Iterable<Class<? extends AbstractModule>> instrumentationModules;

    /**
     * Private and empty so that no instance is made; every member is static and works only on the
     * ModuleRegistry passed in, or on the one static field.
     */
    private ModuleRegistryFactory() {
    }

    /**
     * Registers each non-null class from instrumentationModules in the order the iterable yields
     * them. A null field adds nothing: that covers setExtraModules never having been called, or
     * having been called with null. registerModules is the only caller, between SharedDeviceModule
     * and StrictModeModule, so the extra classes land at that point and after every fixed class
     * above it.
     */
    private static void addInstrumentationModules(ModuleRegistry registry) {
        if (instrumentationModules != null) {
            for (Class<? extends AbstractModule> klass : instrumentationModules) {
                // Null elements are skipped rather than passed to register: an iterable holding
                // A.class, null, B.class registers A and then B, and nothing for the gap.
                if (klass != null) {
                    registry.register(klass);
                }
            }
        }
    }

    /**
     * Builds the full agent registry. The fixed list from registerModulesForAgent goes in first.
     * ModuleRegistrar then adds its modules, so everything the registrar registers comes after
     * every class listed in this file. toggleRouter goes only to the registrar; the fixed list is
     * the same whatever it holds.
     */
    public static ModuleRegistry createRegistryForAgent(ToggleManager toggleRouter) {
        // A new registry on each call, so two agent builds share nothing except what the static
        // instrumentationModules field feeds into both.
        ModuleRegistry registry = new ModuleRegistry();

        // In call order this adds AndroidModule, then every class from registerModules (the extra
        // classes included), then whatever registerSplashScreenLockdownModule adds.
        registerModulesForAgent(registry);

        // ModuleRegistrar gets the same registry instance that already holds the fixed list,
        // together with the ToggleManager. The ToggleManager is used nowhere else in this class.
        ModuleRegistrar.registerModules(registry, toggleRouter);

        return registry;
    }

    /**
     * Builds the smaller splash screen registry: common modules, the splash-only pair and the
     * splash lockdown group. It takes no ToggleManager, does not call ModuleRegistrar and never runs
     * registerModules. So neither the extra modules nor the helper groups are added here.
     */
    public static ModuleRegistry createRegistryForSplashScreen() {
        ModuleRegistry registry = new ModuleRegistry();

        // This shares registerCommonModules and registerSplashScreenLockdownModule with the agent
        // path, so a change to either helper reaches both registries.
        registerModulesForSplashScreen(registry);

        return registry;
    }

    /**
     * One class. It is called from registerModules after registerCompanionModules and before the
     * three password-expired manager classes that end that sequence.
     */
    private static void registerAccessibilitySettingsModules(final ModuleRegistry registry) {
        registry.register(DisabledTelveFenModule.class);
    }

    /**
     * Ninety-two register calls in a fixed order. Only registerModules reaches this method,
     * between registerHoneywellModules and registerDseServices. It holds runs of related classes,
     * such as the lockdown.* run from HoneywellIntermecLockdownModule to GenericLockdownModule and
     * the device policy manager handlers, and the comments beside them tie the position inside a
     * run to which class is kept. Reordering inside a run is therefore not a neutral change.
     */
    private static void registerGarvaNix(ModuleRegistry registry) {
        registry.register(LockdownAuthenticationBindings.class);
        registry.register(AfwCertifiedDeviceAdminModule.class);
        registry.register(AfwManagedDeviceDeviceAdminLifecycleModule.class);
        registry.register(Afw60CertifiedDeviceAdminModule.class);
        registry.register(Afw70ManagedDeviceDeviceAdminModule.class);
        registry.register(Afw80ManagedDeviceDeviceAdminModule.class);
        registry.register(Afw80ManagedProfileDeviceAdminModule.class);
        registry.register(OompMaximumPasswordPolicyModule.class);
        registry.register(AfwManagedDeviceMaximumPasswordPolicyModule.class);
        registry.register(AfwZebraManagedDeviceMaximumPasswordPolicyModule.class);
        registry.register(CopeManagedDeviceMaximumPasswordPolicyModule.class);
        registry.register(DefaultMaximumPasswordPolicyModule.class);
        // ExchangeModule and the other classes written with their package here are not imported,
        // so each call names its class in full.
        registry.register(email.sync.ExchangeModule.class);
        registry.register(app.browser2.AfwChromeModule.class);
        registry.register(SamsungExchangeSnapshotBinding.class);
        // email-rc-location: the forwarding and HTML mail rules of Samsung Knox devices' e-mail accounts (the registry named it nowhere)
        registry.register(email.sync.SamsungKnoxEmailModule.class);
        // email-rc-location: Sony's exchange modules (MDM 7 up: the EAS device id from Sony's inventory)
        registry.register(email.sync.SonyEasModule.class);
        registry.register(email.sync.SonyExchangeModule.class);
        // email-rc-location: the enterprise plug-in's exchange module (MDM 1.0 up: POP/IMAP and Exchange accounts through the plug-in)
        registry.register(email.sync.SotiExchangeModule.class);
        // email-rc-location: the e-mail account policy (apply eas) of devices without a vendor's
        // e-mail module; those (Samsung, LG, Sony, Soti exchange modules) go before it
        registry.register(email.sync.ExchangeModule2.class);
        // Two different classes named WebBookmarkModule follow, one from app.browser2 and one from
        // app.launcher. Both must keep their package names, because importing one would still
        // leave the other to be written in full.
        registry.register(app.browser2.WebBookmarkModule.class);
        // netsec: web bookmarks of Samsung MDM 4 to 5.7 (apply WebBookmark through Knox's browser policy)
        registry.register(app.launcher.WebBookmarkModule.class);
        // netsec: web clips (apply Webclips), from Android 8.0 and before it (the registry named neither)
        registry.register(mitano.MitaNoModule.class);
        registry.register(mitano.LegacyMitaNoModule.class);
        // These four managed-profile installation classes are registered only in this group. The
        // Generic, Plus, LG, Sony and Samsung installation classes come from registerModules
        // before this method runs, so in call order they all come ahead of these four.
        registry.register(AfwManagedProfileApplicationInstallationModule.class);
        registry.register(Afw100ManagedProfileApplicationInstallationModule.class);
        registry.register(Cope90ManagedProfileApplicationInstallationModule.class);
        registry.register(Cope100ManagedProfileApplicationInstallationModule.class);
        registry.register(AfwManagedProfileApplicationControlModule.class);
        registry.register(Afw90ApplicationControlDataWipeModule.class);
        registry.register(AfwPolicyModule.class);
        registry.register(Afw70ManagedProfileActivePasswordSufficiencyCheckerModule.class);
        registry.register(Afw70ManagedProfilePasswordPolicyModule.class);
        registry.register(Cope70ManagedProfilePasswordPolicyModule.class);
        registry.register(Afw81OnlyManagedProfileActivePasswordSufficiencyCheckerModule.class);
        // The Afw managed-profile and managed-device auth classes run here. Because
        // registerGarvaNix is called late in registerModules, they follow GenericAuthModule and
        // the Enterprise MDM auth classes there in call order.
        registry.register(Afw70ManagedProfileAuthModule.class);
        registry.register(Afw80ManagedProfileAuthModule.class);
        registry.register(Afw120ManagedProfileAuthModule.class);
        registry.register(Afw120OompAuthModule.class);
        registry.register(Afw80ManagedDeviceAuthModule.class);
        registry.register(Afw120ManagedDeviceAuthModule.class);
        registry.register(Afw80CopeManagedDeviceAuthModule.class);
        registry.register(Afw80NoopCopeManagedDeviceAuthModule.class);
        registry.register(AfwLockdownModule.class);
        // lockdown: the plain device's lockdown modules (after the Android Enterprise one: the first that matches is kept)
        registry.register(lockdown.HoneywellIntermecLockdownModule.class);
        registry.register(lockdown.HoneywellIntermecLockdownModule2.class);
        registry.register(lockdown.LenovoLockdownBaseModule.class);
        registry.register(lockdown.Plus71LockdownModule.class);
        registry.register(lockdown.LockdownModule.class);
        registry.register(lockdown.SonyLockdownModule2.class);
        registry.register(lockdown.SonyLockdownModule.class);
        registry.register(lockdown.MarshmallowLockdownModule.class);
        registry.register(lockdown.Api21LockdownModule.class);
        registry.register(lockdown.GenericLockdownModule.class);
        // lockdown: the kiosk screen's platform service status (Zebra's Android Enterprise variant first)
        registry.register(lockdown.PlatformServiceStatusModule.class);
        registry.register(lockdown.PlatformServiceStatusBaseModule.class);
        // Afw60ManagedDeviceAuthModule sits here, after the lockdown and platform-service classes,
        // and apart from the other Afw auth classes above. Grouping it with them would change its
        // position relative to the lockdown run.
        registry.register(Afw60ManagedDeviceAuthModule.class);
        registry.register(AfwManagedProfileResetPassCodeServiceModule.class);
        registry.register(Afw80ManagedProfileResetPassCodeServiceModule.class);
        registry.register(Afw80ManagedDeviceResetPassCodeServiceModule.class);
        registry.register(ZebraEMDK80ManagedDeviceResetPasscodeServiceModule.class);
        registry.register(AfwCertificateModule.class);
        registry.register(AfwManagedDeviceApplicationInstallationModule.class);
        registry.register(AfwManagedDeviceApplicationControlModule.class);
        registry.register(Afw90ManagedDeviceApplicationControlModule.class);
        registry.register(ConsentPermissionsModule.class);
        registry.register(AfwManagedDeviceSotiSyveTro113ApplicationControlDataWipeModule.class);
        registry.register(AfwManagedDeviceSotiSyveTro115ApplicationControlManagerModule.class);
        // the consent-requiring permissions of a managed profile (API 29 up), else the plain list
        registry.register(app.permission.ManagedProfileConsentModule.class);
        registry.register(app.permission.ConsentPermissionsModule2.class);
        registry.register(AfwManagedProfileApplicationContainerModule.class);
        registry.register(CopeManagedDeviceApplicationContainerModule.class);
        registry.register(Afw100SystemUpdateModule.class);
        registry.register(AfwApplicationManagerModule.class);
        // garvanix.AfwProfileModule here and device.control.AfwProfileModule in registerModules
        // are different classes with the same simple name, so both are written with their
        // packages.
        registry.register(garvanix.AfwProfileModule.class);
        // admin: enables the default whitelisted system apps (Chrome) on managed devices (the registry named it nowhere)
        registry.register(garvanix.PanasonicWhitelistModule.class);
        registry.register(garvanix.DefaultWhitelistModule.class);
        // The handler classes rise from the unversioned one through Android50, 80, 90, 110 and
        // 140, and the Afw Oomp handler comes last. A new versioned handler would need the same
        // position among them.
        registry.register(DevicePolicyManagerHandlerModule.class);
        registry.register(Android50DevicePolicyManagerHandlerModule.class);
        registry.register(Android80DevicePolicyManagerHandlerModule.class);
        registry.register(Android90DevicePolicyManagerHandlerModule.class);
        registry.register(Android110DevicePolicyManagerHandlerModule.class);
        registry.register(Android140DevicePolicyManagerHandlerModule.class);
        registry.register(AfwOompDevicePolicyManagerHandlerModule.class);
        // The unknown-sources group includes GenericUnknownSourcesRestrictionModule. It is
        // registered only through this group, so it depends on registerGarvaNix being called.
        registry.register(AfwUnknownSourcesRestrictionModule.class);
        registry.register(AfwManagedProfileUnknownSourcesRestrictionModule.class);
        registry.register(Afw100ManagedProfileUnknownSourcesRestrictionModule.class);
        registry.register(GenericUnknownSourcesRestrictionModule.class);
        // The provisioning, COPE profile, COPE device configuration and AfwCopeModule classes
        // close the group, so they come directly before whatever registerDseServices adds.
        registry.register(AfwProvisioningModule.class);
        registry.register(afw.cope.CopeProfileModule.class);
        registry.register(CopeManagedProfileDeviceConfigurationModelModule.class);
        registry.register(AfwCopeModule.class);
    }

    /**
     * Both registry builders call this method first, so AndroidModule is the first class
     * registered in the agent list and in the splash list. Callers of the public registerModules
     * do not get it.
     */
    private static void registerCommonModules(ModuleRegistry registry) {
        registry.register(AndroidModule.class);
    }

    /**
     * Six register calls. registerModules calls this after the provisioning2 classes and before
     * registerAccessibilitySettingsModules. app.companion2.CompanionModule is written in full
     * because only the other five are imported. Other Companion classes, such as the app config,
     * permission control and script ones, are registered in registerModules, not here.
     */
    private static void registerCompanionModules(ModuleRegistry registry) {
        registry.register(CompanionDeviceAdminModule.class);
        registry.register(PermissionControlBaseModule.class);


        registry.register(CompanionAuthModule.class);
        registry.register(CompanionAppCatalogModule.class);

        registry.register(CompanionApplicationControlModule.class);

        registry.register(app.companion2.CompanionModule.class);

    }

    /**
     * registerModules calls this right after provisioning2.AfwBaseModule and before
     * registerCompanionModules.
     */
    private static void registerTordaRiaModule(ModuleRegistry registry) {
    }

    /**
     * Three modules, called from registerModules between registerGarvaNix and
     * registerGooglePlayService.
     */
    private static void registerDseServices(final ModuleRegistry registry) {
    }

    /**
     * Called between registerDseServices and registerSafetyNetModules. Anything it registers lands
     * after the registerGarvaNix classes and before HiddenActivityTaskRemoverModule.
     */
    private static void registerGooglePlayService(ModuleRegistry registry) {
    }

    /**
     * A vendor group of five modules, called right after the first vendor group and before
     * registerGarvaNix.
     */
    private static void registerHoneywellModules(ModuleRegistry registry) {




    }

    /**
     * The main fixed sequence: per-device runs, then the helper groups, then a tail ending with
     * the password-expired managers. It is public, so a caller using it directly gets neither
     * AndroidModule nor the splash lockdown helper that registerModulesForAgent wraps around it.
     * Related classes sit in adjacent runs, and the comments inside tie the position within a run
     * to which class is kept, so a new class belongs next to its kin rather than at the end.
     */
    public static void registerModules(ModuleRegistry registry) {
        // The three admin-mode classes open the sequence, so in the agent registry they come
        // directly after AndroidModule.
        registry.register(AdminModeModule.class);
        registry.register(Cope80ManagedProfileAdminModeModule.class);
        registry.register(Cope80ManagedDeviceAdminModeModule.class);
        // encryption.EncryptionModule is written in full here, while EncryptionModule2 from the
        // same package is imported and registered later, beside the Enterprise MDM auth classes.
        registry.register(encryption.EncryptionModule.class);
        registry.register(app.featurecontrol.CameraModule.class);
        registry.register(AndroidSpecificInterfacesModule.class);
        registry.register(Android110SpecificInterfacesModule.class);
        registry.register(GenericDirectoryRetrieverModule.class);
        registry.register(ParentProfileModule.class);
        // The call policy and call restriction classes are registered here.
        // SamsungBlockSimPinChangeModule, from the same phone package, is registered only near the
        // end, after the splash classes.
        registry.register(CallPolicyModule.class);
        registry.register(EnterpriseCallPolicy90Module.class);
        registry.register(CallRestrictionModule.class);
        registry.register(SamsungCallRestrictionModule.class);
        // The Default Plus, Plus71, Plus90 and Motorola package manager adapters are registered
        // here. GenericPackageManagerAdapterModule comes much later, next to the lock-screen
        // classes, so the generic adapter follows every named variant in call order.
        registry.register(DefaultApplicationContainerModule.class);
        registry.register(DefaultPlusPackageManagerAdapterModule.class);
        registry.register(Plus71PackageManagerAdapterModule.class);
        registry.register(Plus90PackageManagerAdapterModule.class);
        registry.register(net.quaritor.mobicontrol.appcontrol.MotorolaPackageManagerAdapterModule.class);
        registry.register(GenericPackageManagerHelperModule.class);
        registry.register(Generic90PackageManagerHelperModule.class);
        // The system update classes run from SystemUpdatePolicyModule to
        // DefaultSystemUpdateModule. Afw100SystemUpdateModule is not part of this run but of
        // registerGarvaNix, so it is registered after all of them.
        registry.register(SystemUpdatePolicyModule.class);
        // security-files: the freeze-period policy variant and the install_system_update command (no line of their own)
        registry.register(app.systemupdate.SystemUpdatePolicyModuleV28.class);
        registry.register(device.sysupdate.SystemUpdateModule.class);
        registry.register(device.sysupdate.GetacSystemUpdateModule.class);
        registry.register(device.sysupdate.ZebraSystemUpdateModule.class);
        // device: Point Mobile MDM 3.2.1's install_system_update (no line of its own)
        registry.register(device.sysupdate.PointMobileSystemUpdateModule.class);
        registry.register(app.systemupdate.CopeSystemUpdatePolicyModule.class);
        registry.register(app.systemupdate.CopeSystemUpdatePolicyModuleV28.class);
        registry.register(DefaultSystemUpdateModule.class);
        registry.register(device.control.JalrorelModule.class);
        registry.register(GenericPackageInfoManagerModule.class);
        registry.register(Generic130PackageInfoManagerModule.class);
        // The app.timesync classes are split: five here with TimeSyncPlusModule right after them,
        // while GenericTimeSyncModule comes much later, after AdvancedSettingsModule.
        registry.register(app.timesync.TimeSyncModule.class);
        // device: the Android Enterprise and Motorola time sync modules (no line of their own)
        registry.register(app.timesync.TimeSyncAndroid11Module.class);
        registry.register(app.timesync.TimeSyncAndroid9Module.class);
        registry.register(app.timesync.TimeSyncOrgOwnedModule.class);
        registry.register(app.timesync.MotorolaTimeSyncModule.class);
        // device: the Android Plus plug-in's time sync (the registry named it nowhere)
        registry.register(app.timesync.TimeSyncPlusModule.class);
        // device: the enterprise plug-in's boot animation (T81 models; the registry named them nowhere)
        registry.register(app.bootanimation.Android11BootAnimationModule.class);
        registry.register(app.bootanimation.Android10BootAnimationModule.class);
        // device: Samsung's lock-screen overlay (apply LockscreenOverlay; no line of its own)
        registry.register(device.control.LockscreenOverlayModule.class);
        // device: the wallpaper modules (no line of their own)
        registry.register(wallpaper.SamsungWallpaperModule.class);
        registry.register(wallpaper.AfwWallpaperModule.class);
        registry.register(wallpaper.ProfileWallpaperModule.class);
        registry.register(wallpaper.BaseWallpaperModule.class);
        registry.register(Enterprise30MdmAuthModule.class);
        registry.register(Enterprise60MdmAuthModule.class);
        registry.register(EncryptionModule2.class);
        registry.register(EnterpriseCertificateModule.class);
        registry.register(bluetooth2.BluetoothModule.class);
        registry.register(Afw110AppKeyPairModule.class);
        // The three installation check managers run Noop, Afw, Afw120. Here the no-op class comes
        // first. In the SSID blacklist, clear-cache and disable-device-admin runs, the no-op class
        // comes last.
        registry.register(NoopAppInstallationCheckManagerModule.class);
        registry.register(AfwAppInstallationCheckManagerModule.class);
        registry.register(Afw120AppInstallationCheckManagerModule.class);
        registry.register(Generic40LockScreenModule.class);
        registry.register(Generic44wLockScreenModule.class);
        registry.register(GenericPackageManagerAdapterModule.class);
        registry.register(GenericPackageInstallationModule.class);
        // security-files: the file store's wrappers and the native permission setter (no line of their own)
        registry.register(fileops.FileOpsModuleApi30.class);
        registry.register(fileops.FileOpsModule.class);
        registry.register(app.storage2.FilePermissionModule.class);
        registry.register(app.debugreport.DebugReportModule2.class);
        registry.register(app.debugreport.DebugReportModule.class);
        // core: the agent's MDM plug-in log in the debug report, and the PoC watermark (one instance)
        registry.register(app.debugreport.DebugReportPluginModule.class);
        registry.register(app.debugreport.WatermarkUiModule.class);
        // The Generic auth, password policy and reset-passcode classes come here. They precede
        // every Afw auth and reset-passcode class in registerGarvaNix, which runs later in this
        // method.
        registry.register(GenericActivePasswordSufficiencyCheckerModule.class);
        registry.register(Generic81OnlyActivePasswordSufficiencyCheckerModule.class);
        registry.register(GenericAuthModule.class);
        registry.register(GenericAuthPasswordPolicyModule.class);
        registry.register(Afw90OnlyManagedDevicePasswordPolicyModule.class);
        registry.register(GenericResetPassCodeServiceModule.class);
        registry.register(GenericApplicationInstallationModule.class);
        registry.register(GenericApplicationControlModule.class);
        registry.register(GenericApplicationControlDataWipeModule.class);
        // packages: the agent installer's removal once the device admin is on (the registry named it nowhere)
        registry.register(installer.remove.InstallerRemoveGenericModule.class);
        registry.register(installer.remove.InstallerRemoveModule.class);
        registry.register(appcatalog.AppCatalogModule.class);
        registry.register(GenericDeviceConfigurationModelModule.class);
        registry.register(GenericDeviceAdminModule.class);
        // catalog: managed app configuration of catalog apps (Companion devices and Android Enterprise)
        registry.register(appconfig.CompanionAppConfigModule.class);
        registry.register(appconfig.AppConfigModule.class);
        registry.register(GenericDeviceRootDetectorModule.class);
        // Two classes named DisableCellularDataModule are registered around CellularDataModule,
        // one from app.featurecontrol and one from app.netinfo. Each must keep its package name.
        registry.register(CellularIdModule.class);
        // features-a: Knox's cellular data restriction on a Samsung device owner (the registry named it nowhere)
        registry.register(app.featurecontrol.DisableCellularDataModule.class);
        registry.register(CellularDataModule.class);
        // cellular: the Android Plus plug-in's cellular data switch (the registry named it nowhere)
        registry.register(app.netinfo.DisableCellularDataModule.class);
        registry.register(PermissionHandlerModule.class);
        // prompts: runtime permission control of Android Enterprise and Companion devices (the registry named them nowhere)
        registry.register(app.permission.ManagedDevicePermissionModule.class);
        registry.register(app.permission.AfwManagedDevicePermissionModule.class);
        registry.register(app.permission.ProfileOwnerPermissionModule.class);
        registry.register(app.permission.AfwManagedProfilePermissionModule.class);
        registry.register(app.permission.CompanionPermissionControlModule.class);
        registry.register(app.permission.MdmPermissionControlModule.class);
        // prompts: an installed app's requested permissions granted on Android Enterprise (named by no registry line)
        registry.register(app.permission.PermissionAutoGrantModule.class);
        // the permissions that the permission-control handlers leave out of the pending ones (the registry named them nowhere)
        registry.register(app.permission.NonEssentialPermissionsModule.class);
        registry.register(app.permission.NonEssentialPermissionsModule2.class);
        // PicoAfwUnknownSourcesRestrictionModule is the only unknown-sources class in this
        // sequence itself. The other four come from registerGarvaNix, so this one is registered
        // ahead of all of them.
        registry.register(PicoAfwUnknownSourcesRestrictionModule.class);
        registry.register(PasswordQualityModule.class);
        registry.register(Ssl100Module.class);
        registry.register(AfwCopeExchangeSnapshotBinding.class);
        registry.register(LocationEnablerModule.class);
        registry.register(app.location.LbsProviderModule.class);
        // email-rc-location: apply geofence (the registry named it nowhere)
        registry.register(geofence.GeofenceLocationModule.class);
        // security-files: from Android 7.0 the content library opens an APK through the FileProvider too (a file URI is refused there)
        registry.register(app.content.ContentManagementModule.class);
        registry.register(app.content.ContentModule.class);
        registry.register(app.tortenor.ProfileStatusModule.class);
        registry.register(app.remotecontrol.filelist.BaseFileListModule.class);
        registry.register(app.remotecontrol.filelist.EnterpriseFileListModule.class);
        registry.register(app.remotecontrol.filelist.HoneywellFileListModule.class);
        registry.register(app.remotecontrol.filelist.AfwHoneywellFileListModule.class);
        registry.register(app.storage2.EnvironmentModule.class);
        registry.register(app.featurecontrol.TetheringFeatureModule.class);
        registry.register(app.featurecontrol.TetheringFeatureControlModule.class);
        registry.register(app.featurecontrol.TetheringModule.class);
        registry.register(GalmerioApplicationInstallationModule.class);
        registry.register(GalmerioApplicationControlModule.class);
        registry.register(Galmerio50ManualBlacklistProcessorModule.class);
        // appcontrol: Kyocera from Android 5 and Motorola MX app-control (the registry named them nowhere)
        registry.register(net.quaritor.mobicontrol.appcontrol.Kyoceraps50ApplicationControlModule.class);
        registry.register(KyocerapsApplicationControlModule.class);
        // lockdown.LenovoLockdownModule sits inside the Kyocera and Motorola application-control
        // run, not beside LenovoLockdownBaseModule. That class is in registerGarvaNix's lockdown
        // run and so is registered after this one.
        registry.register(lockdown.LenovoLockdownModule.class);
        registry.register(net.quaritor.mobicontrol.appcontrol.Motorola50ApplicationControlModule.class);
        registry.register(net.quaritor.mobicontrol.appcontrol.MotorolaApplicationControlModule.class);
        // appcontrol: Zebra MX app-control (the registry named them nowhere)
        registry.register(net.quaritor.mobicontrol.appcontrol.Zebra70ApplicationControlModule.class);
        registry.register(net.quaritor.mobicontrol.appcontrol.Zebra50ApplicationControlModule.class);
        registry.register(net.quaritor.mobicontrol.appcontrol.ZebraApplicationControlModule.class);
        registry.register(LenovoCsdkLicenseModule.class);
        // The LG run goes from LgDeviceModule to encryption.LgEncryptionModule. The GalbeRia
        // classes are interleaved with it, and lockdown.Plus71LockdownModule2 sits between the LG
        // lockdown classes. lockdown.Plus71LockdownModule is in registerGarvaNix instead.
        registry.register(LgDeviceModule.class);
        registry.register(LgApplicationInstallationModule.class);
        registry.register(GalbeRiaV621ApplicationInstallationModule.class);
        registry.register(LgApplicationControlModule.class);
        registry.register(GalbeRiaV621ApplicationControlModule.class);
        registry.register(GalbeRiaApplicationControlDataWipeModule.class);
        // lockdown: the LG MDM 2.3+ lockdown module (the registry named it nowhere) before LG's first one
        registry.register(lockdown.LgLockdownModuleV25.class);
        registry.register(lockdown.LgLockdownModuleV21.class);
        registry.register(lockdown.Plus71LockdownModule2.class);
        registry.register(lockdown.LgLockdownModule2.class);
        registry.register(lockdown.LgLockdownModule3.class);
        registry.register(LgLockdownModule.class);
        registry.register(LgDeviceAdminModule.class);
        registry.register(LgWifiModule.class);
        registry.register(encryption.LgEncryptionModule.class);
        // The manual blacklist command classes go generic first, then the Afw Samsung and Samsung
        // ones, then the polling timer. The blacklist processors (Galmerio50, Plus50,
        // SamsungMdmV5, AfwElm) are registered at separate points, so they do not form one run.
        registry.register(ManualBlacklistCommandModule.class);
        registry.register(AfwSamsungManualBlacklistCommandModule.class);
        registry.register(SamsungManualBlacklistCommandModule.class);
        registry.register(PollingTimerManualBlacklistModule.class);
        registry.register(GenericForegroundComponentModule.class);
        // DefaultPassCodeModule comes first among the passcode classes here, ahead of the
        // Android70, Afw and Samsung ones. UrovoMdmPassCodeModule is registered later, inside the
        // Samsung run.
        registry.register(DefaultPassCodeModule.class);
        registry.register(Afw80UnlockDeviceCommandModule.class);
        registry.register(Android70PassCodeModule.class);
        registry.register(AfwManagedDevicePassCodeModule.class);
        registry.register(AfwManagedProfilePassCodeModule.class);
        registry.register(Afw80ManagedProfilePassCodeModule.class);
        registry.register(SamsungNougatMdm5PassCodeModule.class);
        registry.register(PasswordExpirationModule.class);
        registry.register(Afw70ManagedProfilePasswordExpirationModule.class);
        registry.register(Plus40DeviceAdminLifecycleModule.class);
        registry.register(LgPlus40DeviceAdminLifecycleModule.class);
        registry.register(HiddenActiveAdminManagerModule.class);
        registry.register(Plus50ManualBlacklistProcessorModule.class);
        registry.register(PlusApplicationInstallationModule.class);
        registry.register(Plus90ApplicationInstallationModule.class);
        registry.register(PlusApplicationControlModule.class);
        registry.register(PlusApplicationControlDataWipeModule.class);
        registry.register(PlusMountModule.class);
        registry.register(app.netinfo.CellularInfoModule.class);
        // Twenty-three app.script classes in one block, none of them imported, so each keeps its
        // package name.
        registry.register(app.script.ScriptCommandModule.class);
        registry.register(app.script.CommonScriptCommandModule.class);
        registry.register(app.script.BaseScriptCommandModule.class);
        registry.register(app.script.AfwCopeGoogleScriptModule.class);
        registry.register(app.script.AfwCopeProfileScriptModule.class);
        registry.register(app.script.CompanionScriptModule.class);
        registry.register(app.script.LegacyScriptModule.class);
        registry.register(app.script.SamsungKnoxModule2.class);
        registry.register(app.script.SonyModule.class);
        registry.register(app.script.SotiMdmLogFilterModule.class);
        registry.register(app.script.VirtualWedgeScriptModule.class);
        registry.register(app.script.IxbeLioModule.class);
        registry.register(app.script.RequestBugReportModule.class);
        registry.register(app.script.BaseDeviceScriptModule.class);
        registry.register(app.script.CoreScriptModule.class);
        registry.register(app.script.ScriptExecutorModule2.class);
        registry.register(app.script.NetworkDetailsBaseModule.class);
        registry.register(app.script.NetworkDetailsModule.class);
        registry.register(app.script.ForegroundServiceCommandModule.class);
        registry.register(app.script.DownloadManagerModule.class);
        registry.register(app.script.SetMobileDataModule.class);
        registry.register(app.script.SamsungHardwareKeysModule.class);
        registry.register(app.script.EmdkScriptModule.class);
        // device: the secure settings managers of the Android Plus plug-in, Android Enterprise, API 23+
        // and platform-signed agents (the registry named them nowhere), before the generic one
        registry.register(app.settings.SotiSyveTro127SecureSettingsModule.class);
        registry.register(app.settings.SotiSyveTro116PieSecureSettingsModule.class);
        registry.register(app.settings.SotiSyveTro116SecureSettingsModule.class);
        registry.register(app.settings.SyveTro119PieSecureSettingsModule.class);
        registry.register(app.settings.SyveTro119SecureSettingsModule.class);
        registry.register(app.settings.Afw90SecureSettingsModule.class);
        registry.register(app.settings.AfwSecureSettingsModule.class);
        registry.register(app.settings.PlusSecureSettingsModule.class);
        registry.register(app.settings.Generic60SecureSettingsModule.class);
        registry.register(app.settings.GenericSecureSettingsModule.class);
        // device: the logging settings (__setadvsetting, and the agent's log level at post-startup; named by no registry line)
        registry.register(app.advancedsettings.AdvancedSettingsModule.class);
        registry.register(app.timesync.GenericTimeSyncModule.class);
        registry.register(locale.DefaultLocaleModule.class);
        // cellular: setmobiledata through the enterprise plug-in on a device owner (named nowhere)
        registry.register(mobiledata2.ServiceMobileDataModule.class);
        // cellular: setmobiledata through Knox's custom settings on a Samsung device owner (named nowhere)
        registry.register(mobiledata2.KnoxMobileDataModule.class);
        registry.register(mobiledata2.MobileDataModule.class);
        registry.register(mobiledata2.StubMobileDataModule.class);
        // Lock, unlock and three shutdown classes. SamsungKnox33ShutdownModule is a further
        // shutdown class, registered later after HardwareButtonModule and DeviceCommandModule.
        registry.register(device.control.LockDeviceModule.class);
        registry.register(device.control.DeviceUnlockModule.class);
        registry.register(device.control.SamsungShutdownModule.class);
        registry.register(device.control.DeviceShutdownModule.class);
        registry.register(device.control.ShutdownModule.class);
        // device: the Android Enterprise device modules (managed device, managed profile) before the
        // plain device's (first match kept)
        // device: the API 24+ device owner's and the managed profiles' device modules (no line of their own)
        registry.register(device.control.AfwManagedDeviceModule.class);
        registry.register(device.control.GoogleManagedModule.class);
        registry.register(device.control.ManagedProfileModule.class);
        registry.register(device.control.AfwProfileModule.class);
        registry.register(device.control.DeviceModule.class);
        registry.register(device.control.SonyMdm8Module.class);
        // The wipe classes run from WipeManagerModule to AdvantechWipeModule. The three post-wipe
        // classes come later, after DeviceUiModule, with PostDeviceWipeModule first.
        registry.register(device.control.WipeManagerModule.class);
        registry.register(device.control.LgDeviceWipeModule.class);
        registry.register(device.control.SonyDeviceWipeModule.class);
        registry.register(device.control.SamsungWipeModule.class);
        registry.register(device.control.AfwWipeManagerModule.class);
        registry.register(device.control.DeviceWipeModule.class);
        registry.register(device.control.DeviceWipeModule2.class);
        registry.register(device.control.DeviceWipeModule3.class);
        registry.register(device.control.DeviceWipeManagerModule.class);
        registry.register(device.control.AdvantechWipeModule.class);
        registry.register(device.control.PidionModule.class);
        // device: install_system_update on a CrossMatch device (named by no registry line)
        registry.register(device.control.CrossMatchSystemUpdateModule.class);
        // device: the Casio device module (casio_wifi_settings; named by no registry line)
        registry.register(device.control.CasioWifiModule.class);
        registry.register(device.control.DatalogicModule.class);
        registry.register(device.control.UrovoModule.class);
        registry.register(device.control.EloDeviceModule.class);
        registry.register(device.control.EloDeviceModule2.class);
        registry.register(device.control.PanasonicDeviceModule.class);
        registry.register(device.control.PanasonicModule.class);
        registry.register(device.control.HardwareButtonModule.class);
        registry.register(device.control.DeviceCommandModule.class);
        registry.register(device.control.SamsungKnox33ShutdownModule.class);
        registry.register(device.control.DeviceUiModule.class);
        registry.register(device.control.PostDeviceWipeModule.class);
        registry.register(device.control.PostWipeModule2.class);
        registry.register(device.control.PostWipeModule.class);
        // features-a: airplane mode as a feature-control step (the user restriction on Android Enterprise from API 28,
        // the Samsung MDM policy) before the generic airplane module of the same id
        registry.register(app.featurecontrol.AirplaneModeModule.class);
        registry.register(app.featurecontrol.SamsungAirplaneModule.class);
        registry.register(device.control.AirplaneModeModule.class);
        // SotiPlus125DisableDeviceAdminModule goes before NoopDisableDeviceAdminModule, so the
        // no-op class is the later of the pair.
        registry.register(SotiPlus125DisableDeviceAdminModule.class);
        registry.register(NoopDisableDeviceAdminModule.class);
        // lockdown: default_application on a Samsung MDM 5.7/5.5 device owner (the registry named them nowhere)
        registry.register(app.lockdown3.DefaultApplicationsModule57.class);
        registry.register(app.lockdown3.DefaultApplicationsModule55.class);
        // lockdown: Samsung MDM 5 (the registry named it nowhere) next to the MDM 5.5/5.7 module
        registry.register(lockdown.SamsungLockdownModule2.class);
        registry.register(lockdown.SamsungLockdownModule.class);
        // A long Samsung and Knox run goes from here to SamsungApplicationControlDataWipeModule.
        // app.featurecontrol.ClipboardModule and the two Urovo passcode classes are placed inside
        // it, so the run is not Samsung-only.
        registry.register(SamsungCoreMdmV57PieModule.class);
        registry.register(SamsungCoreModule.class);
        registry.register(SamsungElmCompatibilityModule.class);
        registry.register(SamsungKnoxAttestationModule.class);
        registry.register(SamsungKnoxCacModule.class);
        registry.register(SamsungKnoxCacEmailModule.class);
        registry.register(SamsungKnoxGeneralRequestModule.class);
        registry.register(SamsungKnoxTransitionalAccountPolicyModule.class);
        registry.register(SamsungKnox33AccountPolicyModule.class);
        registry.register(SamsungDeviceModule.class);
        registry.register(SamsungMdmV2PhoneRestrictionsModule.class);
        registry.register(SamsungApplicationInstallationModule.class);
        registry.register(SamsungMdmV3ApplicationManagementModule.class);
        registry.register(SamsungMdmV3DeviceAdminLifecycleModule.class);
        registry.register(SamsungMdmV3DeviceAdminModule.class);
        registry.register(SamsungKnox30DeviceAdminModule.class);
        registry.register(encryption.SamsungEncryptionModule.class);
        registry.register(SamsungMdmV3LauncherControlModule.class);
        registry.register(app.featurecontrol.ClipboardModule.class);
        registry.register(SamsungNougatMdm5ResetPassCodeServiceModule.class);
        registry.register(UrovoMdmResetPassCodeServiceModule.class);
        registry.register(UrovoMdmPassCodeModule.class);
        registry.register(SamsungMdmV5ManualBlacklistProcessorModule.class);
        registry.register(AfwElmManualBlacklistProcessorModule.class);
        registry.register(SamsungApplicationInstallationInfoManagerModule.class);
        registry.register(SamsungMdmV5ApplicationManagementModule.class);
        registry.register(SamsungApplicationDataBackupModule.class);
        registry.register(SamsungKnoxPolicyModule.class);
        registry.register(app.vpn.SamsungVpnPolicyModule.class);
        registry.register(SamsungWifiModule.class);
        registry.register(SamsungMdm55CustomModule.class);
        registry.register(SamsungApplicationManagerModule.class);
        registry.register(SamsungLegacyModule.class);
        registry.register(SamsungKnoxLegacyModule.class);
        registry.register(SamsungApplicationControlDataWipeModule.class);
        // wifi: the SSID blacklist of a Samsung or (API 33 up) Android Enterprise device owner, before the no-op one
        registry.register(wifi.SsidBlacklistModule.class);
        registry.register(wifi.WifiSsidBlacklistModule.class);
        registry.register(NoopSsidBlacklistModule.class);
        registry.register(KnoxNoopLicensePendingActionHelperModule.class);
        registry.register(UnlockDeviceCommandHelperModule.class);
        // The Sony run includes encryption.SonyEncryptionModule and SonyMdmModule.
        // device.control.SonyMdm8Module is in the device run above, and the Sony lockdown classes
        // are in registerGarvaNix.
        registry.register(SonyApplicationInstallationModule.class);
        registry.register(SonyApplicationControlModule.class);
        registry.register(SonyDeviceAdminLifecycleModule.class);
        registry.register(SonyDeviceRootDetectorModule.class);
        registry.register(SonyDeviceAdminModule.class);
        registry.register(SonyDeviceModule.class);
        registry.register(encryption.SonyEncryptionModule.class);
        registry.register(SonyMdmModule.class);
        registry.register(SonyMdmV71ApplicationInstallationModule.class);
        registry.register(SonyMdmV71ApplicationControlModule.class);
        // The SD card classes go Generic, Plus, Plus80, Plus90, followed by the two storage volume
        // classes. PlusMountModule sits earlier, among the Plus application classes.
        registry.register(GenericSdCardModule.class);
        registry.register(PlusSdCardModule.class);
        registry.register(Plus80SdCardModule.class);
        registry.register(Plus90SdCardModule.class);
        registry.register(GenericStorageVolumeModule.class);
        registry.register(Generic110StorageVolumeModule.class);
        registry.register(UiModule.class);
        // The Wi-Fi AP run has WifiApModule, the base processor, two hidden manager classes and
        // three processor variants. NoopSsidBlacklistModule, from the same wifi.ap package, is
        // registered above with the SSID blacklist pair.
        registry.register(WifiApModule.class);
        registry.register(WifiApProcessorModule.class);
        registry.register(HiddenWifiApManagerModule.class);
        registry.register(Hidden25WifiApManagerModule.class);
        registry.register(EnterpriseWifiApProcessor80Module.class);
        registry.register(SamsungWifiApProcessorModule.class);
        registry.register(SamsungKnox321WifiApProcessorModule.class);
        // wifi: the Wi-Fi profile, proxy, priority, configuration, band, signal, SSID blacklist and
        // profile restriction modules (the device picks one per id).
        registry.register(wifi.WifiProxyModule.class);
        // WifiProxyModuleLegacy (imported) and wifi.LegacyWifiProxyModule are separate classes
        // with similar names, and both are registered in this run.
        registry.register(WifiProxyModuleLegacy.class);
        registry.register(wifi.WifiProxyModuleApi26Plus.class);
        registry.register(wifi.BasicWifiProxyModule.class);
        registry.register(wifi.Plus80WifiProxyModule.class);
        registry.register(wifi.LegacyWifiProxyModule.class);
        registry.register(wifi.SamsungWifiProxyModule.class);
        registry.register(wifi.Tc55WifiProxyModule.class);
        // security-files: the enterprise plug-in's devices write to removable media through the plug-in
        registry.register(app.filesystem.FileSystemBaseModule.class);
        registry.register(app.filesystem.LegacyFileSystemModule.class);
        registry.register(app.filesystem.FileSystemModule.class);
        registry.register(GarminApplicationControlModule.class);
        registry.register(HuaweiDeviceAdminModule.class);
        registry.register(HuaweiApplicationControlModule.class);
        registry.register(app.bluetooth.pairing.RequireBluetoothPasswordModule.class);
        registry.register(wifi.SamsungWifiFixModule.class);
        registry.register(wifi.restrictions.CopeWifiProfilesModule.class);
        registry.register(wifi.restrictions.DisableWifiCredentialsPromptModule.class);
        registry.register(wifi.restrictions.DisableWifiProfilesModule.class);
        registry.register(wifi.restrictions.WifiManagementFeatureModule.class);
        // bluetooth2.BluetoothModule was registered earlier among the Enterprise classes. The API
        // 33 and device classes from the same package come here instead.
        registry.register(bluetooth2.Api33BluetoothModule.class);
        registry.register(bluetooth2.BluetoothDeviceModule.class);
        // The remaining wifi.* and wifi.restrictions.* classes run from here to
        // ZebraWifiFrequencyBandModule, the last class registered before the helper groups. Four
        // WifiSecurity feature classes and WifiSecurityModule come just before the two Zebra
        // classes.
        registry.register(wifi.WifiConfigModule.class);
        registry.register(wifi.HoneywellWifiModule.class);
        registry.register(wifi.UrovoWifiModule.class);
        registry.register(wifi.WifiModule.class);
        registry.register(wifi.WifiModule2.class);
        registry.register(wifi.extensions.WifiExtensionsModule.class);
        registry.register(wifi.WifiConfigFactoryModule.class);
        registry.register(wifi.WifiFrequencyBandModule.class);
        registry.register(wifi.WifiSignalModule.class);
        registry.register(wifi.WifiSignalFallbackModule.class);
        registry.register(wifi.MacRandomizationDisabledModule.class);
        registry.register(wifi.DisableMacRandomizationModule.class);
        registry.register(wifi.restrictions.ManagedWifiProfilesModule.class);
        registry.register(wifi.restrictions.WifiProfilesManagerModule.class);
        registry.register(wifi.restrictions.OrgOwnedWifiProfilesModule.class);
        registry.register(wifi.restrictions.SamsungWifiProfilesModule.class);
        registry.register(wifi.restrictions.AfwManagedWifiConfigModule.class);
        registry.register(wifi.restrictions.DisableWifiChangesModule.class);
        registry.register(wifi.restrictions.WifiChangesManagerModule.class);
        registry.register(wifi.WifiModuleBase.class);
        registry.register(wifi.WifiProfileModuleA.class);
        registry.register(wifi.WifiProfileModuleB.class);
        registry.register(wifi.WifiProfileModuleC.class);
        registry.register(wifi.SamsungWifiModule2.class);
        registry.register(wifi.WifiSsidWhitelistModule.class);
        registry.register(wifi.access.WifiAccessControlModule.class);
        registry.register(wifi.restrictions.WifiSecurityFeatureModule.class);
        registry.register(app.featurecontrol.WifiSecurityFeatureModule2.class);
        registry.register(app.featurecontrol.WifiSecurityFeatureModule3.class);
        registry.register(app.featurecontrol.WifiSecurityFeatureModule4.class);
        registry.register(app.featurecontrol.WifiSecurityModule.class);
        registry.register(wifi.ZebraMacRandomizationModule.class);
        registry.register(wifi.ZebraWifiFrequencyBandModule.class);
        // The helper groups go in here, after the per-device lists above and before
        // ManifestUpdatesModule. Moving these calls moves all their classes within the registry
        // order. registerGarvaNix alone adds over two hundred classes at this point.
        registerZebraModules(registry);
        registerHoneywellModules(registry);
        registerGarvaNix(registry);
        registerDseServices(registry);
        registerGooglePlayService(registry);
        registerSafetyNetModules(registry);
        // Two activity-task remover classes and three clear-cache classes follow the helper groups
        // directly, with NoopClearAppCacheModule last.
        registry.register(HiddenActivityTaskRemoverModule.class);
        registry.register(Hidden27ActivityTaskRemoverModule.class);
        registry.register(HiddenClearAppCacheModule.class);
        registry.register(SotiPlus122ClearAppCacheModule.class);
        registry.register(NoopClearAppCacheModule.class);
        registry.register(HostObjectModule.class);
        // identity: a work profile's shared device module (its profile password policy), before the
        // generic one of the same id (first match kept; registered nowhere in the first commit)
        registry.register(app.shareddevice.AfwManagedProfileSharedDeviceModule.class);
        registry.register(net.quaritor.mobicontrol.shareddevice.SharedDeviceModule.class);
        // The extra classes go in here, after SharedDeviceModule and before StrictModeModule. They
        // therefore follow every fixed class above, including all that registerGarvaNix added.
        addInstrumentationModules(registry);
        registry.register(StrictModeModule.class);
        // These splash modules are part of the agent list only. The splash registry does not get
        // these two; it gets SplashOnlyBindingsModule and SplashOnlyLockdownModule instead.
        // lockdown: the splash screen variants by API level, before the base one (first match kept)
        registry.register(app.kiosk.SplashScreenMarshmallowModule.class);
        registry.register(app.kiosk.SplashScreenModule.class);
        registry.register(SplashScreenBindingsModule.class);
        registry.register(AfwManagedDeviceDefaultWhiteListApplicationsModule.class);
        registry.register(SamsungBlockSimPinChangeModule.class);
        // identity: the lockdown auth password policy that the password policy processor asks
        // first (no lockdown auth password policy here, so it is never enabled)
        registry.register(lockdown.LockdownAuthPasswordPolicyModule.class);
        // identity: the shared device authenticator (the Zenvovo identity app's connection)
        registry.register(app.shareddevice.IdentityProviderModule.class);
        // identity: the Azure authentication of the COPE device, then the one of every other
        // Android Enterprise mode (registration refused, shared device SSO unsupported), then the
        // plain device's (shared device SSO unsupported); first match kept
        registry.register(app.sso.AzureCopeDeviceModule.class);
        registry.register(app.sso.AzureRegistrationModule.class);
        registry.register(app.sso.PlainDeviceAzureModule.class);
        // identity: the IdP single sign-on of Android Enterprise devices from API 24 ("apply SSO":
        // the local sign-in server that apps reach on the loopback address)
        registry.register(idpsso.SsoModule.class);
        // netsec: the keystore status provider (the key-generation probe from API 34, else the
        // reflective one; first match kept)
        registry.register(app.keystore.KeyStoreStatusModule.class);
        registry.register(app.keystore.ReflectiveKeyStoreStatusModule.class);
        // netsec: the cert-keystore modules (CredentialStorage), the device ones before the default
        // (first match kept)
        registry.register(certificate.KeyStoreModule.class);
        registry.register(certificate.EmdkCertKeystoreModule.class);
        registry.register(certificate.CertKeystoreModule.class);
        registry.register(certificate.ZebraKeystoreModule.class);
        registry.register(certificate.CertificateKeystoreModule.class);
        registry.register(certificate.SamsungCertKeystoreModule.class);
        registry.register(certificate.LgKeystoreModule.class);
        registry.register(certificate.CertKeystoreGoogleModule.class);
        // certificate.KeyStoreModule, at the start of this run, and certificate.KeystoreModule
        // here are different classes whose names differ only in the case of one letter.
        registry.register(certificate.KeystoreModule.class);
        // enrolment: the Android Enterprise provisioning controller (afw_provision), the managed
        // device one from Android 8 before the base one (first match kept); a device whose provisioning is pending
        // (Android 11+) gets the controller that also registers the provisioned observer
        registry.register(provisioning2.AfwPendingDeviceModule.class);
        // provisioning2.AfwManagedDeviceModule is not device.control.AfwManagedDeviceModule from
        // the device run above. The two share only a simple name.
        registry.register(provisioning2.AfwManagedDeviceModule.class);
        registry.register(provisioning2.AfwBaseModule.class);
        registerTordaRiaModule(registry);
        registerCompanionModules(registry);
        registerAccessibilitySettingsModules(registry);
        // The three password-expired manager classes end the sequence: Afw90, then Afw, then the
        // unversioned AuthPasswordExpiredManagerModule.
        registry.register(Afw90AuthPasswordExpiredManagerModule.class);
        registry.register(AfwAuthPasswordExpiredManagerModule.class);
        registry.register(AuthPasswordExpiredManagerModule.class);
    }

    /**
     * Public, so the same fixed list can be applied to a registry made elsewhere. It takes no
     * ToggleManager and does not call ModuleRegistrar; only createRegistryForAgent does that. The
     * splash lockdown helper runs after registerModules, so its classes follow
     * AuthPasswordExpiredManagerModule.
     */
    public static void registerModulesForAgent(ModuleRegistry registry) {
        registerCommonModules(registry);
        registerModules(registry);
        registerSplashScreenLockdownModule(registry);
    }

    /**
     * The middle step is the only difference from registerModulesForAgent:
     * registerSplashScreenOnlyModule in place of registerModules.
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
    }

    /**
     * Called last by both registerModulesForAgent and registerModulesForSplashScreen. Whatever it
     * registers follows AuthPasswordExpiredManagerModule in the agent registry, and follows the
     * splash-only step in the splash registry.
     */
    private static ModuleRegistry registerSplashScreenLockdownModule(ModuleRegistry registry) {







        return registry;
    }

    /**
     * Called only by registerModulesForSplashScreen, between AndroidModule and the splash lockdown
     * helper.
     */
    private static ModuleRegistry registerSplashScreenOnlyModule(ModuleRegistry registry) {


        return registry;
    }

    /**
     * The first helper group that registerModules calls, so its three classes come right after
     * wifi.ZebraWifiFrequencyBandModule. Other Zebra-named classes (the system update, application
     * control, keystore, password policy and reset-passcode ones) are registered elsewhere, so
     * this group does not hold all of them.
     */
    private static void registerZebraModules(ModuleRegistry registry) {






























        registry.register(ZebraPlus60DeviceAdminModule.class);
        registry.register(ZebraPackageInstallationModule.class);





        registry.register(ZebraEmdkApplicationControlDataWipeModule.class);







    }

    /**
     * Replaces instrumentationModules with the given reference; passing null means
     * addInstrumentationModules adds nothing. The field is read while registerModules runs, so the
     * call affects only registries built afterwards. A registry built earlier keeps the classes it
     * already got.
     */
    public static void setExtraModules(Iterable<Class<? extends AbstractModule>> extraModules) {
        ModuleRegistryFactory.instrumentationModules = extraModules;
    }
}
