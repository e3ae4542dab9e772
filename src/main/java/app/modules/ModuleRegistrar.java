package app.modules;

import wifi.toggle.ToggleManager;

/**
 * Lists every module class that is handed to a ComplianceResult.
 */
public final class ModuleRegistrar {

    /**
     * Not instantiable; it only holds static registration methods.
     */
    private ModuleRegistrar() {
    }

    public static void registerModules(final ModuleRegistry complianceResult, final ToggleManager toggleRouter) {
        // The base policy modules are always added before every other module.
        registerBaseModules(complianceResult);

        // Classes are added in exactly the order written here. Moving a line changes the order
        // complianceResult receives them in.
        complianceResult.register(appscope.CoroutineModule.class);
        complianceResult.register(device.snapshot.SnapshotModule.class);
        complianceResult.register(certificate.CertificateModule.class);
        complianceResult.register(packager.SamsungPackagerModule.class);
        complianceResult.register(packager.PackagerPlugin.class);
        // packages: the package installer that PackageIntentHandler (the install worker's) takes, most specific
        // device first (the registry named them nowhere)
        complianceResult.register(packager.PackageInstallerPlugin.class);
        complianceResult.register(packager.PackageInstallerModule.class);
        complianceResult.register(packager.PackageInstallerModule2.class);
        complianceResult.register(packager.ManagedProfileInstallerModule.class);
        complianceResult.register(packager.ManagedDeviceInstallerModule.class);
        complianceResult.register(packager.ManagedProfileInstallerModule2.class);
        complianceResult.register(packager.PackagerModule2.class);
        complianceResult.register(ixbelio.IxbeLioModule.class);
        complianceResult.register(app.messagebus.MessageBusModule.class);
        complianceResult.register(execution.PipelineModule.class);
        complianceResult.register(executors.ExecutorModule.class);
        complianceResult.register(app.agent.McSetupFinderModule.class);
        complianceResult.register(app.agent.AfwMcSetupModule.class);
        // features-a: attestation on Android Enterprise (the Play Integrity and SafetyNet checks) first
        complianceResult.register(app.attestation3.AttestationModule.class);
        complianceResult.register(app.attestation3.BaseAttestationModule.class);
        // features-a: the certificate installation restriction setting (cert-restriction) on Android Enterprise
        complianceResult.register(certificate.CertRestrictionModule.class);
        complianceResult.register(certificate.CertRestrictionModule2.class);
        complianceResult.register(net.quaritor.ssl.SslModule.class);
        complianceResult.register(net.quaritor.ssl.RootCertificateModule.class);
        complianceResult.register(net.quaritor.ssl.CopeManagedDeviceRootCertificateModule.class);
        complianceResult.register(device.snapshot.SnapshotModule2.class);
        // inventory: the core snapshot item list (Android Enterprise: API 30+, O+, M+; then API 23+, then the list without the security patch)
        complianceResult.register(device.snapshot.SnapshotItemsModule.class);
        complianceResult.register(device.snapshot.CopeSnapshotItemsModule.class);
        complianceResult.register(device.snapshot.SnapshotItemsModule2.class);
        complianceResult.register(device.snapshot.SnapshotItemsModule3.class);
        complianceResult.register(device.snapshot.SnapshotItemsModuleBase.class);
        complianceResult.register(app.platform.PlatformCodesModule.class);
        complianceResult.register(app.platform.MethodCodeModule.class);
        complianceResult.register(net.quaritor.mobicontrol.GenericCommunicationModule.class);
        complianceResult.register(garvanix.CopeManagedDeviceModule.class);
        // netsec: the agent's always-on VPN client on Android Enterprise devices (the same client, chosen for them)
        complianceResult.register(app.vpn.SotiVpnClientModule.class);
        complianceResult.register(app.vpn.AlwaysOnVpnClientModule.class);
        complianceResult.register(app.agent.AgentModule.class);
        complianceResult.register(commconfig.GeneralRequestModule.class);
        complianceResult.register(commconfig.CommClientModule.class);
        complianceResult.register(commconfig.ConnectionFactoryModule.class);
        complianceResult.register(commconfig.ProxyInfoProviderModule.class);
        complianceResult.register(commconfig.DefaultProxyInfoProviderModule.class);
        complianceResult.register(app.upgrade2.KnoxAppUpgradeModule.class);
        // comm: app_upgrade on a Zebra EMDK device owner (the MX framework; no line of its own)
        complianceResult.register(app.upgrade2.ZebraAppUpgradeModule.class);
        // comm: app_upgrade on a Honeywell MDM device owner (the MDM proxy's service) and on other Honeywell devices (no lines of their own)
        complianceResult.register(app.upgrade2.HoneywellProxyAppUpgradeModule.class);
        complianceResult.register(app.upgrade2.HoneywellAppUpgradeModule.class);
        // comm: connection_settings_backup and the connection settings' backup when the server's configuration comes
        // (registered nowhere in the first commit)
        complianceResult.register(bramemex.BrameMexModule.class);
        complianceResult.register(app.macro.MacroModule2.class);
        complianceResult.register(app.customdata.CustomDataModule.class);
        complianceResult.register(net.quaritor.mobicontrol.shield.JavaShieldModule.class);
        complianceResult.register(app.policy.DefaultVersionModule.class);
        // vendor: the MDM version from LG's MDM API on LG devices (no line of its own)
        complianceResult.register(app.policy.LgVersionModule.class);
        // vendor: the MDM version from the agent's own MDM plug-in APK on its devices (no line of its own)
        complianceResult.register(app.policy.ApkVersionModule.class);
        // vendor: the MDM version on Samsung, Zebra MX and Motorola MX devices, the MDM plugin's version (no lines of their own)
        complianceResult.register(app.policy.SamsungMdmModule.class);
        complianceResult.register(app.policy.ZebraModule.class);
        complianceResult.register(app.policy.MotorolaModule.class);
        complianceResult.register(app.policy.PluginInfoModule.class);
        complianceResult.register(app.policy.MdmPluginInfoModule.class);
        complianceResult.register(app.policy.SotiSyveTroModule.class);
        complianceResult.register(net.quaritor.mobicontrol.appcontrol.GenericApplicationInstallationInfoManagerModule.class);
        complianceResult.register(app.script.CoreJavaScriptModule.class);
        complianceResult.register(app.script.JavaScriptEngineModule.class);
        complianceResult.register(app.script.JavaScriptModule.class);
        complianceResult.register(app.script.ScriptExecutorModule.class);
        // scripts: one JavaScript executor an injector (a COPE work profile's runs its scripts as jobs)
        complianceResult.register(app.script.JavaScriptExecutorModule2.class);
        complianceResult.register(app.script.JavaScriptExecutorModule.class);
        complianceResult.register(app.script.TimeoutHostObjectModule.class);
        // core: the persistent storage of Zebra MX 3.2.1 and Motorola devices (id "storage"), before the
        // default storage module (first match kept)
        complianceResult.register(agent.storage.ZebraMx321StorageModule.class);
        complianceResult.register(agent.storage.MotorolaStorageModule.class);
        complianceResult.register(agent.storage.StorageModule.class);
        // cope: the connection settings of Android Enterprise devices from API 26, mirrored to a COPE
        // work profile (named nowhere in the first commit)
        complianceResult.register(commconfig.ManagedConnectionSettingsModule.class);
        complianceResult.register(commconfig.ConnectionSettingsModule.class);
        // device: on Zebra MX 3.2.1 and the Zebra plug-in, the toggle restart first clears the agent's stale update folders (named by no registry line)
        complianceResult.register(device.control.ZebraToggleModule.class);
        complianceResult.register(wifi.toggle.ToggleModule.class);
        // cope: the device owner's side of COPE (the work profile's service, its queues, the profile's
        // requests) on Android Enterprise devices from API 26, from API 28 with its existing-app manager
        // (named nowhere in the first commit)
        complianceResult.register(afw.cope.CopeManagedDeviceSdk28Module.class);
        complianceResult.register(afw.cope.CopeManagedDeviceModule.class);
        complianceResult.register(afw.cope.CopeModuleBase.class);
        // cope: the device module of Android Enterprise devices from API 26 (fully managed and COPE;
        // named nowhere in the first commit)
        complianceResult.register(device.control.ManagedDeviceModule.class);
        // identity: on a fully managed device the shared device module with the Microsoft and
        // Zenvovo SSO apply sections, before the generic one (first match kept)
        complianceResult.register(app.shareddevice.SharedDeviceJavaModule.class);
        complianceResult.register(app.shareddevice.SharedDeviceModule2.class);
        // identity: the policy checks' runner (the password expiry checks of
        // PasswordExpirationModule: a receiver and an alarm per checker)
        complianceResult.register(net.quaritor.mobicontrol.policy.PolicyCheckModule.class);
        // admin: the delegated scopes (apply RenroTra, the app catalog's scopes) on Android
        // Enterprise from API 26, else the no-op applier (first match kept)
        complianceResult.register(app.renrotra.RenroTraModule.class);
        complianceResult.register(app.renrotra.UnsupportedRenroTraModule.class);
        // admin: the crosprofilecomm script command on a work profile from API 30 (registered nowhere in
        // the first commit)
        complianceResult.register(app.crossprofile.CrossProfileCommModule.class);
        // admin: apply WorkProfileCompliance (the work profile's maximum time off) on an organisation-owned
        // work profile from API 30 (registered nowhere in the first commit)
        complianceResult.register(workprofile.WorkProfileComplianceModule.class);
        // admin: afw_work_profile (turns the work profile's apps' launch off and on) and its snapshot item on a work
        // profile (registered nowhere in the first commit)
        complianceResult.register(workprofile2.WorkProfileModule.class);
        // features-a: apply featurecontrol and __afw_user_restriction on the fully managed device (the
        // managed device chain on RestrictionFeatureModule) and on the work profile (the managed profile
        // chain), newest first; registered nowhere in the first commit
        complianceResult.register(app.featurecontrol.AfwManagedDeviceFeatureModule.class);
        complianceResult.register(app.featurecontrol.FeatureControlManagedDeviceModule.class);
        complianceResult.register(app.featurecontrol.FeatureControlModule4.class);
        complianceResult.register(app.featurecontrol.ManagedDeviceFeatureControlModule.class);
        complianceResult.register(app.featurecontrol.AfwManagedDeviceFeatureControlModule.class);
        complianceResult.register(app.featurecontrol.FeatureControlModule2.class);
        complianceResult.register(app.featurecontrol.ManagedDeviceFeatureModule.class);
        complianceResult.register(app.featurecontrol.ManagedDeviceBaseModule.class);
        complianceResult.register(app.featurecontrol.AfwManagedProfileModule.class);
        complianceResult.register(app.featurecontrol.ManagedProfileFeatureControlModule.class);
        complianceResult.register(app.featurecontrol.ManagedProfileFeatureModule.class);
        complianceResult.register(app.featurecontrol.AfwManagedProfileFeatureControlModule.class);
        complianceResult.register(app.featurecontrol.GoogleManagedProfileModule.class);
        complianceResult.register(app.featurecontrol.ManagedProfileKeyguardModule.class);
        complianceResult.register(app.featurecontrol.FeatureControlManagedProfileModule.class);
        // COPE: apply featurecontrol and __afw_user_restriction on the COPE work profile (steps the device owner makes), newest first
        complianceResult.register(app.featurecontrol.AfwCopeManagedProfileModule.class);
        complianceResult.register(app.featurecontrol.CopeProfileModule.class);
        complianceResult.register(app.featurecontrol.AfwCopeFeatureControlModule.class);
        // features: apply featurecontrol on a plain platform-signed agent, the generic chain (registered nowhere in the
        // first commit)
        complianceResult.register(app.featurecontrol.FeatureControlModule.class);
        complianceResult.register(app.featurecontrol.FeatureControlModule6.class);
        complianceResult.register(app.featurecontrol.FeatureHandlerModule.class);
        complianceResult.register(app.featurecontrol.AgentSettingsModule.class);
        complianceResult.register(app.netinfo.NetworkLoggerModule2.class);
        complianceResult.register(app.featurecontrol.AppManagementModule.class);
        complianceResult.register(app.featurecontrol.BlockOsUpgradeModule.class);
        complianceResult.register(app.featurecontrol.BluetoothContactSharingModule4.class);
        complianceResult.register(app.featurecontrol.DeviceAdminActivityModule.class);
        complianceResult.register(app.featurecontrol.DeviceFeatureManagerModule.class);
        complianceResult.register(app.featurecontrol.DisableAgentRemoveModule.class);
        complianceResult.register(app.featurecontrol.DisableEdgeScreenModule.class);
        complianceResult.register(app.featurecontrol.DisableFactoryResetModule4.class);
        complianceResult.register(app.featurecontrol.DisableFactoryResetModule5.class);
        complianceResult.register(app.featurecontrol.DisableHomeKeyModule.class);
        complianceResult.register(app.featurecontrol.DisableMockLocationsModule3.class);
        complianceResult.register(app.featurecontrol.DisableMultiWindowModule.class);
        complianceResult.register(app.featurecontrol.DisableUnknownSourcesModule.class);
        complianceResult.register(app.featurecontrol.DisableUnknownSourcesModule2.class);
        complianceResult.register(app.featurecontrol.FirmwareRecoveryModule.class);
        complianceResult.register(app.featurecontrol.GalmerioUnknownSourcesModule.class);
        complianceResult.register(app.featurecontrol.GpsPersistModule.class);
        // features-a: LG device owners' mock locations through the LG plug-in service (before the LG SDK's module of the id)
        complianceResult.register(app.featurecontrol.DisableMockLocationsModule2.class);
        complianceResult.register(app.featurecontrol.LgMockLocationsModule.class);
        complianceResult.register(app.featurecontrol.LgUsbMediaPlayerModule.class);
        complianceResult.register(app.featurecontrol.RalriLinModule2.class);
        complianceResult.register(app.featurecontrol.SamsungRoamingModule.class);
        complianceResult.register(app.featurecontrol.SamsungUsbMediaPlayerModule.class);
        complianceResult.register(app.featurecontrol.SideKeyModule.class);
        complianceResult.register(app.featurecontrol.SmsModule.class);
        complianceResult.register(app.featurecontrol.SonyUnknownSourcesModule.class);
        complianceResult.register(app.featurecontrol.StatusBarPanelModule.class);
        complianceResult.register(app.featurecontrol.StayAwakeModule.class);
        complianceResult.register(app.featurecontrol.TetheringManagerModule.class);
        complianceResult.register(app.featurecontrol.TetheringManagerModule2.class);
        complianceResult.register(app.featurecontrol.UnknownSourcesModule.class);
        complianceResult.register(app.featurecontrol.UnknownSourcesModule2.class);
        complianceResult.register(app.featurecontrol.DisableWindowCreationModule.class);
        complianceResult.register(app.featurecontrol.WindowCreationModule.class);
        complianceResult.register(app.featurecontrol.BlockOsUpgradeModule2.class);
        complianceResult.register(app.featurecontrol.AfwFeatureControlModule.class);
        complianceResult.register(app.featurecontrol.AfwAppManagementModule.class);
        complianceResult.register(app.featurecontrol.DisableFactoryResetModule3.class);
        // features-a: the factory reset restriction on Android Enterprise devices and profiles (Knox on Samsung from API 30;
        // Mobiwire's factory reset service on its device owners), after the Samsung modules of the same id
        complianceResult.register(app.featurecontrol.DisableFactoryResetModule.Mobiwire.class);
        complianceResult.register(app.featurecontrol.DisableFactoryResetModule.class);
        // features-a: the microphone through Knox on Samsung device owners (MDM 4 to 5.7), before the user restriction's module of the id
        complianceResult.register(app.featurecontrol.DisableMicrophoneModule2.class);
        complianceResult.register(app.featurecontrol.DisableMicrophoneModule.class);
        // features-a: the Android Plus plug-in's app ops for mock locations (its plug-in 1.10 up), before the platform's app ops
        complianceResult.register(app.featurecontrol.SyveTroMockLocationsModule.class);
        complianceResult.register(app.featurecontrol.DisableMockLocationsModule.class);
        complianceResult.register(app.featurecontrol.DisableMockLocationModule.class);
        complianceResult.register(app.featurecontrol.NetworkLockdownModule.class);
        complianceResult.register(app.featurecontrol.NetworkLockdownRestrictionModule.class);
        complianceResult.register(app.featurecontrol.DisableScreenCaptureModule3.class);
        complianceResult.register(app.featurecontrol.DisableScreenCaptureModule.class);
        complianceResult.register(app.featurecontrol.DisableScreenCaptureModule4.class);
        complianceResult.register(app.featurecontrol.StatusBarModule.class);
        complianceResult.register(app.featurecontrol.CameraModule2.class);
        complianceResult.register(app.featurecontrol.DisableCameraModule.class);
        complianceResult.register(app.featurecontrol.DisableCameraModule2.class);
        complianceResult.register(app.featurecontrol.SamsungDisableCameraModule.class);
        complianceResult.register(app.featurecontrol.BluetoothPairingModule.class);
        complianceResult.register(app.featurecontrol.DisableBluetoothDesktopConnectivityModule.class);
        complianceResult.register(app.featurecontrol.BluetoothDataTransferModule.class);
        complianceResult.register(app.featurecontrol.VoiceDialerModule.class);
        complianceResult.register(app.featurecontrol.BluetoothDisableModule.class);
        complianceResult.register(app.featurecontrol.DisableVoiceDialerModule.class);
        complianceResult.register(app.featurecontrol.AfwDisableBluetoothModule.class);
        complianceResult.register(app.featurecontrol.SamsungDeviceModule.class);
        complianceResult.register(app.featurecontrol.SamsungGoogleBackupModule.class);
        complianceResult.register(app.featurecontrol.GoogleBackupDfcModule.class);
        complianceResult.register(app.featurecontrol.LgScreenCaptureModule.class);
        complianceResult.register(app.featurecontrol.ThirdPartyInputModule.class);
        complianceResult.register(app.featurecontrol.CopeThirdPartyInputModule.class);
        complianceResult.register(app.featurecontrol.DisableScreenCaptureSonyModule.class);
        complianceResult.register(app.featurecontrol.GalmerioOutgoingCallsModule.class);
        complianceResult.register(app.featurecontrol.SamsungScreenCaptureModule.class);
        complianceResult.register(app.featurecontrol.ObservableSettingsModule.class);
        complianceResult.register(app.featurecontrol.ObservableSettingsModule2.class);
        complianceResult.register(app.featurecontrol.ObservableSettingsModule3.class);
        complianceResult.register(app.featurecontrol.RestrictionMessageModule2.class);
        // features-a: the support messages on Android Enterprise (API 24 up; the COPE profile's is RestrictionMessageModule2)
        complianceResult.register(app.featurecontrol.RestrictionMessageModule.class);
        complianceResult.register(app.featurecontrol.BluetoothContactSharingModule.class);
        complianceResult.register(app.featurecontrol.BluetoothContactSharingModule3.class);
        complianceResult.register(app.featurecontrol.UsbMediaPlayerDisableModule.class);
        complianceResult.register(app.featurecontrol.CrossProfileSharingModule.class);
        complianceResult.register(app.featurecontrol.BluetoothDiscoverableModule.class);
        complianceResult.register(app.featurecontrol.GalmerioRoamingFeatureModule.class);
        // features-a: the data roaming restriction through the roaming policy (Urovo's per slot, Workmate's slot 0), on platform-signed agents
        complianceResult.register(app.featurecontrol.UrovoDisableRoamingModule.class);
        complianceResult.register(app.featurecontrol.DisableRoamingFeatureModule.class);
        complianceResult.register(app.featurecontrol.RoamingFeatureModule.class);
        // features-a: the roaming sync restriction (DisableRoamingSyncing) on Android Enterprise: Knox's on Samsung, else auto-sync's
        complianceResult.register(app.featurecontrol.SamsungRoamingSyncModule.class);
        complianceResult.register(app.featurecontrol.RoamingSyncFeatureModule.class);
        complianceResult.register(app.featurecontrol.DisableRoamingSyncModule.class);
        complianceResult.register(app.featurecontrol.NetworkPolicyManagerModule31.class);
        complianceResult.register(app.featurecontrol.DisableClipboardModule.class);
        complianceResult.register(app.featurecontrol.NetworkPolicyManagerModule34.class);
        complianceResult.register(app.featurecontrol.NetworkPolicyManagerModule23.class);
        complianceResult.register(certificate.CertificateMetaModule.class);
        complianceResult.register(net.quaritor.mobicontrol.ui.UiJavaModule.class);
        // enrolment: the Android 12+ work profile's handler, before the plain one of the same id
        complianceResult.register(app.enrollment.specificid.EnrollmentSpecificIdModule.class);
        complianceResult.register(enrollment8.SpecificIdModule.class);
        complianceResult.register(app.collection.DataCollectionEngineBaseModule.class);
        // inventory: the data collection modules ("data-collection"; registered nowhere in the first commit), vendors first
        complianceResult.register(app.collection.PanasonicDataCollectionModule.class);
        complianceResult.register(app.collection.PanasonicCollectionModule.class);
        complianceResult.register(app.collection.SamsungCollectorModule.class);
        complianceResult.register(app.collection.ZebraDataCollectionModule.class);
        complianceResult.register(app.collection.DataCollectionModule.class);
        // inventory: the alert modules ("alerts"; the registry's alerts.AlertsModule stands in no file), vendors first
        complianceResult.register(app.alerts.GoogleAfwCopeAlertModule.class);
        complianceResult.register(app.alerts.SamsungAlertModule.class);
        complianceResult.register(app.alerts.AlertModule2.class);
        complianceResult.register(app.alerts.AlertServiceModule.class);
        // inventory: the data usage chain ("telecoms_data"; the registry names only the COPE device's AfwCopeModule),
        // the narrowest first: an organisation-owned work profile, a Companion COPE profile, an Android Enterprise device, any device
        complianceResult.register(app.collection.OwnedManagedCollectionModule.class);
        complianceResult.register(app.collection.CompanionCopeModule.class);
        complianceResult.register(app.collection.TelecomsDataModule.class);
        complianceResult.register(app.collection.TelecomsDataCollectionModule.class);
        complianceResult.register(net.quaritor.mobicontrol.mdm.NotSupportedMdmConfigurationModule.class);
        complianceResult.register(net.quaritor.mobicontrol.mdm.ZebraMdmConfigurationModule.class);
        // vendor: Zebra's MX framework client that the Zebra MDM configuration sends its XML to (no line of its own)
        complianceResult.register(app.zebra.ZebraModule.class);
        complianceResult.register(app.featurecontrol.WifiFeatureModule.class);
        complianceResult.register(app.featurecontrol.WifiManagementModule.class);
        complianceResult.register(app.featurecontrol.WifiManagementFeatureModule.class);
        complianceResult.register(app.featurecontrol.AlwaysOnVpnModule2.class);
        complianceResult.register(app.featurecontrol.AlwaysOnVpnModule.class);
        complianceResult.register(app.featurecontrol.AlwaysOnVpnModule3.class);
        complianceResult.register(agent.storage.StorageHelperModule.class);
        // comm: the settings database's upgrade steps (registered nowhere in the first commit)
        complianceResult.register(app.dbupgrade.DatabaseUpgradeModule.class);
        complianceResult.register(net.quaritor.mobicontrol.appcontrol.OsNeverBlockListModule.class);
        complianceResult.register(net.quaritor.mobicontrol.appcontrol.NougatNeverBlockListModule.class);
        complianceResult.register(net.quaritor.mobicontrol.appcontrol.VendorNeverBlockListModule.class);
        complianceResult.register(net.quaritor.mobicontrol.appcontrol.HoneywellNeverBlockListModule.class);
        complianceResult.register(net.quaritor.mobicontrol.appcontrol.PhreesiaNeverBlockListModule.class);
        complianceResult.register(net.quaritor.mobicontrol.appcontrol.AllseeNeverBlockListModule.class);
        complianceResult.register(net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingManualBlacklistProcessorModule.class);
        complianceResult.register(net.quaritor.mobicontrol.appcontrol.AfwDefaultWhiteListApplicationsModule.class);
        // appcontrol: "apply apiservice" (the API service for allowed apps; registered nowhere in the first commit)
        complianceResult.register(allowedapps.ApiServiceModule.class);
        // appcontrol: keyed app states that managed apps send (Android Enterprise; registered nowhere in the first commit)
        complianceResult.register(app.feedback.AppFeedbackModule.class);
        // packages: the Android Enterprise app catalog and the Snap app's bindings (SnapAppControl, which the
        // catalog sync takes), before the plain device's appcatalog.AppCatalogModule of the registry
        // (registered nowhere in the first commit)
        complianceResult.register(app.catalog.AppCatalogModule.class);
        // lockdown: the vendor block lists before the generic one (the first that matches is kept)
        complianceResult.register(lockdown.PasswordSettingsBlockList.class);
        complianceResult.register(lockdown.MarshmallowBlockList.class);
        complianceResult.register(lockdown.SamsungBlockList.class);
        complianceResult.register(lockdown.SamsungLockdownBlockList.class);
        complianceResult.register(lockdown.SamsungBlockListLockdown.class);
        complianceResult.register(lockdown.LgBlockListModule.class);
        complianceResult.register(lockdown.AcerBlockListModule.class);
        complianceResult.register(lockdown.HoneywellBlockListModule.class);
        complianceResult.register(lockdown.GalmerioTaskManagerBlockList.class);
        complianceResult.register(lockdown.LockdownBlockListModule.class);
        complianceResult.register(net.quaritor.mobicontrol.mdm.LicenseModule.class);
        // lockdown: the permission listeners that the manual block list's manager takes (prompts' module,
        // named by no registry line; permission.listener.UsageStatsPermissionModule, pending, goes before it)
        complianceResult.register(permission.listener.BasePermissionModule.class);
        // lockdown: the home launcher helpers (HomeLauncherManager), vendor and platform variants first
        complianceResult.register(lockdown.LockdownHelperModule.class);
        complianceResult.register(lockdown.SunmiLockdownModule.class);
        complianceResult.register(lockdown.LockdownHelperModule3.class);
        complianceResult.register(lockdown.LockdownHelperModule2.class);
        complianceResult.register(lockdown.LockdownModule2.class);
        // lockdown: the recent apps cleaners (platform-signed/API 21 variants first), the package-disabling
        // block list of a device without a vendor API, the screen settings the kiosk session PIN sets
        complianceResult.register(lockdown.ZebraRecentTasksModule.class);
        complianceResult.register(lockdown.RecentHistoryCleanerModule3.class);
        complianceResult.register(lockdown.RecentHistoryCleanerModule2.class);
        complianceResult.register(lockdown.RecentHistoryCleanerModule.class);
        complianceResult.register(lockdown.SamsungPackageDisablingModule2.class);
        complianceResult.register(app.screen.ProfileScreenSettingsModule.class);
        complianceResult.register(app.screen.DefaultScreenSettingsModule.class);
        // the draw-over and write-settings permission handlers (prompts' modules, named by no registry line):
        // the platform-signed variant, the platform's from Android 6, else none needed
        // prompts: Zebra EMDK devices obtain the draw-over and write-settings access through MX first
        complianceResult.register(permissions.WriteSettingsModule33.class);
        complianceResult.register(permissions.ZebraDrawOverModule.class);
        complianceResult.register(permissions.LegacyPermissionModule.class);
        complianceResult.register(permissions.PermissionModule.class);
        complianceResult.register(permissions.DrawOverAndWriteSettingsModule.class);
        complianceResult.register(lockdown.LayoutParamsLockdownModule.class);
        complianceResult.register(lockdown.LockdownLayoutParamsModule.class);
        complianceResult.register(lockdown.KioskWebViewModule.class);
        complianceResult.register(lockdown.menu.MenuIconModuleApi26.class);
        complianceResult.register(lockdown.menu.MenuIconModule.class);
        complianceResult.register(lockdown.menu.MenuIconBaseModule.class);
        complianceResult.register(app.kiosk.WebInterceptorModuleApi21.class);
        complianceResult.register(app.kiosk.WebInterceptorModule.class);
        complianceResult.register(app.kiosk.SplashScreenSingletonModule.class);
        complianceResult.register(app.launcher.BrowserStarterModule.class);
        complianceResult.register(app.shortcut.ZebraShortcutModule.class);
        // device: bindshortcut on Motorola MX 1.3.4/3.2.1 through the maker's settings service (named by no registry line)
        complianceResult.register(app.shortcut.ShortcutModule.class);
        complianceResult.register(lockscreen.GuardedLockScreenMessageModule.class);
        complianceResult.register(lockscreen.Api24NullLockScreenMessageModule.class);
        complianceResult.register(lockscreen.LockScreenMessageModule.class);
        // prompts: Zebra EMDK devices obtain usage access and notification access through MX
        complianceResult.register(permissions.UsageStatsZebraModule.class);
        complianceResult.register(permissions.NotificationAccessModule.class);
        // prompts: Android Enterprise asks for usage access through device policy, then the user (named by no registry line)
        complianceResult.register(permissions.UsageStatsPermissionModule.class);
        // appcontrol: Samsung MDM 5 to 5.7 devices' usage access (its pending action while missing), then the
        // platform-signed agent's through app ops (both registered nowhere in the first commit)
        complianceResult.register(app.usagestats.SamsungUsageStatsModule.class);
        complianceResult.register(app.usagestats.UsageStatsSecondaryModule.class);
        complianceResult.register(app.usagestats.UsageStatsDefaultModule.class);
        complianceResult.register(app.persistence.HuaweiPersistentAppModule.class);
        complianceResult.register(executors.ManagedDeviceExecutorModule.class);
        complianceResult.register(app.settings.StorageProviderModule.class);
        // the locale modules ("locale"; registered nowhere in the first commit): vendors' first, then the
        // platform-signed agent's (Android 8+, then older); every other device keeps DefaultLocaleModule
        complianceResult.register(locale.GoogleLocaleModule.class);
        complianceResult.register(locale.SamsungKnoxLocaleModule.class);
        complianceResult.register(locale.MotorolaLocaleModule.class);
        complianceResult.register(locale.ZebraLocaleModule.class);
        complianceResult.register(locale.Android26LocaleModule.class);
        complianceResult.register(locale.LocaleModule.class);
        // device: apply timesync and the time host object on a plain platform-signed agent, through AlarmManager (registered nowhere in the first commit)
        complianceResult.register(app.timesync.AndroidTimeSyncModule.class);
        complianceResult.register(app.broadcast.ZebraBatterySwapModule.class);
        complianceResult.register(app.util2.AlarmHelperModule.class);
        complianceResult.register(app.util2.AlarmHelperModule2.class);
        complianceResult.register(app.logging.MdmLogModule.class);
        complianceResult.register(app.agent.AgentInfoRetrieverModule.class);
        complianceResult.register(app.agent.AgentIconStateModule.class);
        complianceResult.register(app.broadcast.Android26ManualBroadcastModule.class);
        complianceResult.register(app.broadcast.Android70ManualBroadcastModule.class);
        complianceResult.register(app.control.ServiceControllerModule.class);
        // netsec: Zebra EMDK devices keep the value encryptor's keys in a password-protected key store file
        complianceResult.register(app.certificate.EncryptionModule.class);
        complianceResult.register(app.certificate.CryptoModule.class);
        // netsec: the credential manager policy (apply CredentialManagement) of device owners from Android 14; the registry names it nowhere
        complianceResult.register(credentials2.CredentialManagementModule.class);
        complianceResult.register(firewall.FirewallPolicyModule.class);
        // netsec's firewall (apply Firewall): the Samsung iptables module before the plain one; the rule set named "Generic"
        // (per-app rules on Android Enterprise managed devices from Android 11, else the Kotlin module's)
        complianceResult.register(firewall.FirewallCommandModule.class);
        complianceResult.register(firewall.FirewallModule.class);
        complianceResult.register(firewall.GenericFirewallModule.class);
        complianceResult.register(firewall.GenericFirewallKotlinModule.class);
        complianceResult.register(certificate.CertInstallerModule.class);
        complianceResult.register(certificate.CertInstallerModule4.class);
        complianceResult.register(certificate.CertificateInstallerModule.class);
        complianceResult.register(certificate.CertInstallerModule3.class);
        // netsec: Zebra EMDK device owners install CA certificates through MX
        complianceResult.register(certificate.CertInstallerModule2.class);
        complianceResult.register(app.vpn.VpnProfileCreatorModule.class);
        complianceResult.register(app.vpn.VpnModule.class);
        // netsec: the enterprise plug-in's devices keep their VPN profiles in the plug-in (apply vpn), before the plain configuration
        complianceResult.register(app.vpn.StandardVpnModule.class);
        complianceResult.register(app.vpn.VpnModule.Configuration.class);
        complianceResult.register(app.vpn.VpnAlwaysOnModule.class);
        // netsec: AnyConnect profiles (client "D", type "C") through Samsung's enterprise VPN policy
        complianceResult.register(app.vpn.AnyConnectSamsungModule.class);
        // netsec: the VPN clients' profile managers (F5 Access, NetMotion; on Android Enterprise also Pulse Secure and the always-on
        // reapply) (registered nowhere in the first commit)
        complianceResult.register(app.vpn.GoogleVpnClientModule.class);
        complianceResult.register(app.vpn.GoogleVpnBaseModule.class);
        complianceResult.register(app.vpn.VpnClientModule.class);
        complianceResult.register(encryption.EncryptionModule3.class);
        // security-files: the storage encryption states that count as encrypted (the default key's apart), from Android 7.0 with the per-user one
        complianceResult.register(encryption.EncryptedValuesScript.class);
        complianceResult.register(encryption.EncryptionDefaults.class);
        complianceResult.register(storage.FileAccessModule.class);
        complianceResult.register(certificate.CertificateSnapshotModule4.class);
        complianceResult.register(certificate.CertificateSnapshotModule3.class);
        complianceResult.register(certificate.CertificateSnapshotModule.class);
        // netsec: the installed certificates in the snapshot on the devices that none of the three above takes
        complianceResult.register(certificate.CertificateSnapshotItemModule.class);
        complianceResult.register(certificate.LgCertificateModule.class);
        // netsec's plain certificate module (the certificate installer the kiosk sign-out's IdP certificate cleaner takes), after the variants
        complianceResult.register(certificate.CertificateModule4.class);
        // netsec's Samsung, Zebra MX 3.2.1, Motorola MX and Honeywell certificate modules (certimport/certdelete through the vendor's key store or installer)
        complianceResult.register(certificate.CertificateModule7.class);
        complianceResult.register(certificate.CertificateModule2.class);
        complianceResult.register(certificate.SamsungCertificateModule3.class);
        complianceResult.register(certificate.SamsungCertificateModule.class);
        complianceResult.register(certificate.SamsungCertificateModule2.class);
        // netsec: Knox's trusted certificates (the __knox_cert command, the server's root certificate requests): Knox 3.3+ first
        complianceResult.register(certificate.KnoxCertificateModule.class);
        complianceResult.register(certificate.KnoxCertificateBaseModule.class);
        complianceResult.register(certificate.ZebraCertificateModule.class);
        complianceResult.register(certificate.MotorolaCertificateModule.class);
        complianceResult.register(certificate.HoneywellCertModule.class);
        complianceResult.register(certificate.HoneywellCertificateModule.class);
        // netsec: the enterprise plug-in's devices (MDM 2.2 takes the registry's EnterpriseCertificateModule) install through the plug-in's key store
        complianceResult.register(certificate.SotiCertificateModule2.class);
        // netsec: Motorola MX device owners set the credential storage's password themselves (cert-keystore)
        complianceResult.register(certificate.MotorolaCertKeystoreModule.class);
        // netsec: on Android 9 a certificate that a password policy took away is put back (the repair flag is set at shutdown)
        complianceResult.register(app.agent.CertificateRestoreModule.class);
        complianceResult.register(certificate.SamsungAnyConnectCertificateModule.class);
        complianceResult.register(certificate.SamsungAnyConnectCertificateModule.AnyConnect.class);
        complianceResult.register(garvanix.CasioModule.class);
        complianceResult.register(garvanix.LenovoCsdkModule.class);
        complianceResult.register(garvanix.LgCoreModule.class);
        complianceResult.register(garvanix.SamsungKnoxCoreModule.class);
        complianceResult.register(garvanix.SamsungKnoxNfcModule.class);
        // enrolment: Knox Mobile Enrollment (registered nowhere in the first commit)
        complianceResult.register(app.knox.RenmeVelModule.class);

        // identity: the BTE account deletion and creation through the Android Management API on Android
        // Enterprise, before the stubs of every other device (registered nowhere in the first commit)
        complianceResult.register(account.BteAccountDeletionModule.class);
        complianceResult.register(account.AccountDeletionStubModule.class);
        complianceResult.register(alerts.StatesModule.class);
        complianceResult.register(account.BteAccountCreationModule.class);
        complianceResult.register(account.AccountCreationStubModule.class);
        // email-rc-location: the Exchange account's snapshot item on Android Enterprise work profiles and fully
        // managed devices (named by no registry line; the Samsung ELM device's, SamsungExchangeSnapshotBinding, is the registry's)
        complianceResult.register(app.exchange.snapshot.ManagedProfileExchangeSnapshotBinding.class);

        // Factory reset protection (features-b): one module a management mode, same id.
        complianceResult.register(pelmerix.PelmeRixModule.class);
        complianceResult.register(pelmerix.PelmeRixCopeDeviceModule.class);
        complianceResult.register(pelmerix.AfwOrgOwnedProfileFrpModule.class);
        // Lock task packages, USB functions (features-b).
        complianceResult.register(app.fenrafen.AfwFenraFenModule.class);
        complianceResult.register(usb.control.UsbFunctionModule.class);
        complianceResult.register(usb.control.UsbFunctionProviderModule.class);
        // The agent's foreground service and the doze exemption (features-b): the controller a
        // platform level or management mode takes, the toggle feature, the doze features.
        complianceResult.register(foregroundservice.ProvisionGatedServiceModule.class);
        complianceResult.register(foregroundservice.ForegroundServiceModuleApi26.class);
        complianceResult.register(foregroundservice.ForegroundServiceModuleApi23.class);
        complianceResult.register(foregroundservice.ForegroundServiceDefaultModule.class);
        complianceResult.register(app.featurecontrol.ForegroundServiceModule.class);
        complianceResult.register(app.featurecontrol.ForegroundServiceModule2.class);
        complianceResult.register(app.featurecontrol.ForegroundServiceModule3.class);
        complianceResult.register(app.battery.Mdm22ElvoNiaModule.class);
        complianceResult.register(app.battery.GenericElvoNiaModule.class);
        complianceResult.register(app.battery.PanasonicElvoNiaModule.class);
        complianceResult.register(app.battery.SamsungMdm57ElvoNiaModule.class);
        complianceResult.register(app.battery.SamsungElvoNiaModule.class);
        complianceResult.register(app.battery.ZebraElvoNiaModule.class);
        complianceResult.register(app.battery.ElvoNiaAfwModule.class);
        complianceResult.register(app.battery.ElvoNiaStandardModule.class);
        complianceResult.register(device.restriction.EnforceSpdModule.class);
        complianceResult.register(app.auditlog.AuditLogModule.class);
        complianceResult.register(app.serialnumber.KnoxSerialNumberModule.class);
        complianceResult.register(app.serialnumber.LegacySerialNumberModule.class);
        complianceResult.register(app.serialnumber.SamsungSerialNumberModule.class);
        complianceResult.register(app.serialnumber.SerialNumberModule.class);
        complianceResult.register(device.snapshot.AfwCopeProfileSupportedFeaturesModule.class);
        complianceResult.register(device.snapshot.AfwCopeSupportedFeaturesModule.class);
        complianceResult.register(device.snapshot.SupportedFeaturesApi35.class);
        complianceResult.register(device.snapshot.SupportedFeaturesApi30.class);
        complianceResult.register(device.snapshot.CopeSupportedFeaturesModule.class);
        complianceResult.register(device.snapshot.SupportedFeaturesModule.class);
        complianceResult.register(device.snapshot.SupportedFeaturesModuleBase.class);
        complianceResult.register(device.snapshot.SupportedFeaturesPriorityProfileModule.class);
        complianceResult.register(device.snapshot.UrovoAdditionalSnapshotModule.class);
        complianceResult.register(device.snapshot.ZebraAdditionalSnapshotItemsModule.class);
        complianceResult.register(alvevel.AlveVelPolicyModule.class);
        complianceResult.register(app.events.ExternalCommunicationModule.class);
        complianceResult.register(geofence.GeofenceModule.class);

        // cope: the COPE device owner's message box (named nowhere in the first commit)
        complianceResult.register(app.messagebox.MessageBoxManagerModule.class);
        complianceResult.register(app.messagebox.BaseMessageBoxModule.class);
        complianceResult.register(app.notification.MarshmallowNotificationModule.class);
        complianceResult.register(app.notification.LollipopNotificationModule.class);
        complianceResult.register(app.notification.NotificationManagerModule.class);
        complianceResult.register(app.notification.HideNotificationModule.class);
        // appcontrol: the plug-in's app notification settings (T81N, API 29+), notification_settings_change (registered nowhere in the first commit)
        complianceResult.register(app.notification.EnterpriseInfo.class);
        complianceResult.register(terms.conditions.TcModule.class);
        complianceResult.register(accessibility2.AccessibilityScriptModule.class);
        // prompts: the special access pending actions' launchers (the list starts them): usage access,
        // notification access (none on a managed profile); the registry names neither
        complianceResult.register(app.usagestats2.SamsungUsageStatsPermissionModule.class);
        complianceResult.register(app.usagestats2.UsageStatsPermissionModule.class);
        complianceResult.register(app.notification2.ManagedProfileNotificationAccessModule.class);
        complianceResult.register(app.notification2.NotificationAccessPendingActionModule.class);
        complianceResult.register(auditlog.AuditLogSettingsModule.class);
        complianceResult.register(app.kickoff.PreEnrollmentModule.class);
        complianceResult.register(app.multiuser.SamsungMultiUserModule.class);
        complianceResult.register(app.multiuser.PrimaryUserModule.class);
        complianceResult.register(app.multiuser.AlwaysMultiUserModule.class);
        complianceResult.register(app.discovery2.DiscoveryModule.class);
        complianceResult.register(app.discovery.EnrollmentDiscoveryModule.class);
        complianceResult.register(enrollment.modules.CompanionEnrollmentModule.class);
        complianceResult.register(enrollment.modules.ManagedDeviceEnrollmentModule.class);
        complianceResult.register(enrollment.modules.PendingDeviceEnrollmentModule.class);
        // admin: the afw-core bindings of a device whose provisioning is pending (registered nowhere in the first commit)
        complianceResult.register(garvanix.ManagedDevicePendingProvisioningModule.class);
        // admin: the afw-core bindings of the fully managed device (account restrictions, the account provider
        // selector, the catalog sync), of the organisation-owned work profile from API 30 and of the work profile
        // from API 26 (registered nowhere in the first commit; the registry names garvanix.AfwProfileModule)
        complianceResult.register(garvanix.AfwCoreModule.class);
        // cope: the afw-core bindings of the COPE device owner (named nowhere in the first commit)
        complianceResult.register(garvanix.CopeManagedDeviceCoreModule.class);
        // cope: the COPE device owner's own choices for ids that other devices fill (named nowhere in the first
        // commit): __agenticon, custom data from the agent's store, the debug report's status on the message bus,
        // the roaming and Play Integrity steps, the sections upgrade, the snapshot stream, the profile agent's
        // certificates in the snapshot, the data collection statistics
        complianceResult.register(garvanix.AgentIconCommandModule.class);
        complianceResult.register(app.customdata.CustomDataCopeModule.class);
        complianceResult.register(app.debugreport.ManagedDeviceDebugReportModule.class);
        complianceResult.register(app.featurecontrol.CopeFeatureControlModule.class);
        complianceResult.register(upgrade.CopeToOompUpgradeModule.class);
        complianceResult.register(device.snapshot.SnapshotModuleApi26.class);
        complianceResult.register(certificate.CertificateSnapshotModule2.class);
        complianceResult.register(app.collection.DataCollectionEngineModule.class);
        complianceResult.register(garvanix.AfwOrgOwnedProfileModule.class);
        complianceResult.register(garvanix.ManagedProfileModule.class);
        complianceResult.register(enrollment.modules.ManagedProfileEnrollmentModule.class);
        complianceResult.register(enrollment.modules.EnrollmentModule.class);
        complianceResult.register(enrollment.modules.JavaEnrollmentModule.class);
        complianceResult.register(app.enrollment4.EnrollmentKickoffModule.class);
        // enrolment: the staging barcode decoders of MobiScan and raw provisioning (written; registered nowhere in the first commit)
        complianceResult.register(codec.barcode.BarcodeDecoderModule.class);
        // scripts: `import_contacts_vcf` (registered nowhere in the first commit)
        complianceResult.register(contacts.ContactsModule.class);
        complianceResult.register(garvanix.ActivityNameModule.class);
        complianceResult.register(enrollment.modules.RestfulEnrollmentModule.class);
        complianceResult.register(velbevan.MigrationModule.class);
        // The Zebra agent's "migration" module (comm); the AFW agent's (Base/Android10MigrationModule, registered nowhere
        // in the first commit) are not registered: what they inject (DataCollectionController, AlertScheduler) is bound
        // since data collection and alerts came in, but no test reaches their PERFORM_MIGRATION receiver yet.
        complianceResult.register(app.migration.ZebraMigrationModule.class);
        // The "apn" modules: the MDM-specific ones (the registry's APN lines name classes that stand
        // nowhere), then the unmanaged device's.
        complianceResult.register(apn.SamsungKnoxApnModule.class);
        complianceResult.register(apn.SamsungApnModule.class);
        complianceResult.register(apn.ApnModule.class);
        complianceResult.register(apn.ApnLegacyModule.class);
        complianceResult.register(apn.ApnSotiPlusModule.class);
        complianceResult.register(apn.UnmanagedApnModule.class);
        complianceResult.register(barcode.DatalogicScannerModule.class);
        complianceResult.register(barcode.MotorolaScannerModule.class);
        complianceResult.register(barcode.CasioScannerModule.class);
        complianceResult.register(barcode.CasioIntentScannerModule.class);
        // The Android Enterprise devices' scanner module of no vendor: after the vendors' ones.
        complianceResult.register(barcode.IntentScannerModule.class);

        complianceResult.register(network.modules.PieNetworkStatsModule.class);
        complianceResult.register(network.modules.OreoNetworkStatsModule.class);
        complianceResult.register(network.modules.DefaultNetworkStatsModule.class);
        complianceResult.register(network.modules.ManagedModeNetworkInfoModule.class);
        complianceResult.register(app.netinfo.DeviceAddressModule.class);
        complianceResult.register(network.modules.DefaultNetworkInfoModule.class);
        complianceResult.register(app.permission.PermissionControlModule.class);
        // cellular: Panasonic's battery details (named nowhere)
        complianceResult.register(app.agent2.ManagedDeviceHardwareModule.class);
        complianceResult.register(app.agent2.PanasonicBatteryModule.class);
        // cellular: the vendors' and the managed profile's hardware modules (named nowhere)
        complianceResult.register(app.agent2.SamsungHardwareModule.class);
        complianceResult.register(app.agent2.HardwareModule.class);
        complianceResult.register(app.agent2.CasioHardwareModule.class);
        complianceResult.register(app.agent2.MatsunichiHardwareModule.class);
        complianceResult.register(app.agent2.DtResearchHardwareModule.class);
        complianceResult.register(app.agent2.ManagedProfileHardwareModule.class);
        complianceResult.register(app.agent2.HardwareModule2.class);
        complianceResult.register(app.netinfo.NetworkModule.class);
        complianceResult.register(app.agent2.CellularIdModule2.class);
        complianceResult.register(app.agent2.CellularIdModule3.class);
        complianceResult.register(app.netinfo.CellularInfoModule2.class);
        complianceResult.register(app.netinfo.ConnectivityInfoApi29Module.class);
        complianceResult.register(app.netinfo.ConnectivityInfoApi27Module.class);
        complianceResult.register(app.netinfo.ConnectivityInfoApi26Module.class);
        complianceResult.register(app.netinfo.NetworkConnectivityModule.class);
        complianceResult.register(app.netinfo.NetworkLoggerModule.class);
        complianceResult.register(app.agent2.SignalStrengthApi31Module.class);
        complianceResult.register(app.agent2.SignalStrengthModule2.class);
        complianceResult.register(app.agent2.LegacySignalStrengthModule.class);
        complianceResult.register(app.agent2.SignalStrengthModule.class);
        complianceResult.register(app.agent2.SignalStrengthModule4.class);
        complianceResult.register(app.agent2.SignalStrengthModule3.class);
        complianceResult.register(app.agent2.CitaqTelephonyModule.class);
        complianceResult.register(app.agent2.TelephonyInfoDecoratorModule2.class);
        complianceResult.register(app.agent2.TelephonyInfoApi30Module.class);
        complianceResult.register(app.agent2.TelephonyInfoDecoratorModule.class);
        complianceResult.register(app.agent2.TelephonyInfoApi28Module.class);
        complianceResult.register(app.agent2.TelephonyInfoModule.class);
        complianceResult.register(app.agent2.TelephonyInfoModuleApi23.class);
        complianceResult.register(app.agent2.TelephonyInfoModule3.class);
        complianceResult.register(app.agent2.TelephonyInfoDecoratorDefaultModule.class);
        complianceResult.register(app.agent2.TelephonyInfoModule2.class);
        // cellular: the eSIM modules (`esim_policy`; Android 15+ Android Enterprise devices, named nowhere)
        complianceResult.register(app.esim.AfwManagedDeviceEsimModule.class);
        complianceResult.register(app.esim.AfwManagedProfileEsimModule.class);
        // COPE work profile (the agent in the work profile of a company-owned device, joined to the device
        // owner agent; registered nowhere in the first commit): its core module (afw-core); its feature
        // reports (ds-reporting), server connection (comm: the device owner's, followed through its state),
        // debug report (debug-report), factory reset protection notices (factory-reset-protection) and the
        // wipe notice (post-device-wipe), each through the device owner agent
        complianceResult.register(garvanix.CopeManagedProfileModule.class);
        complianceResult.register(policy.feature.AfwCopePolicyModule.class);
        complianceResult.register(afw.cope.CopeCommunicationModule.class);
        complianceResult.register(app.debugreport.ManagedProfileDebugReportModule.class);
        complianceResult.register(pelmerix.PelmeRixCopeProfileModule.class);
        complianceResult.register(device.control.PostWipeGoogleModule.class);
        // COPE work profile: its AlveVel policy handed to the device owner agent, its startup settings loader
        complianceResult.register(alvevel.AlveVelAfwCopeModule.class);
        complianceResult.register(app.advancedsettings.AfwCopeManagedProfileModule.class);
        // COPE: a work profile agent not yet started as the COPE profile's ("cope": binds the device owner
        // agent's service and restarts once it is bound; logs what the device owner sends meanwhile)
        complianceResult.register(afw.cope.CopeModule.class);
    }

    /**
     * The policy modules, kept together so they are added first, as one block.
     */
    private static void registerBaseModules(final ModuleRegistry complianceResult) {
        complianceResult.register(policy.feature.LegacyPolicyModule.class);
        complianceResult.register(policy.feature.DeviceFeaturePolicyModule.class);
        complianceResult.register(policy.feature.SonyGalmerioPolicyModule.class);
        complianceResult.register(policy.feature.SamsungPolicyModule.class);
    }

}
