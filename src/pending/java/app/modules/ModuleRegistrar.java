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

    public static void registerModules(final ComplianceResult complianceResult, final ToggleManager toggleRouter) {
        // The base policy modules are always added before every other module.
        registerBaseModules(complianceResult);

        // Classes are added in exactly the order written here. Moving a line changes the order
        // complianceResult receives them in.
        complianceResult.add(appscope.CoroutineModule.class);
        complianceResult.add(device.snapshot.SnapshotModule.class);
        complianceResult.add(enrollment8.EnrollmentScopeModule.class);
        complianceResult.add(enrollment8.CertificateModule.class);
        complianceResult.add(enrollment8.DiscoveryDataDseModule.class);
        complianceResult.add(enrollment.ServicesDiscoveryModule.class);
        complianceResult.add(enrollment8.McSetupIniModule.class);
        complianceResult.add(enrollment8.DomainDiscoveryModule.class);
        complianceResult.add(enrollment8.BaseDataModule.class);
        complianceResult.add(enrollment8.ManagedDeviceDataModule.class);
        complianceResult.add(enrollment8.CertificateManagedDeviceModule.class);
        complianceResult.add(enrollment8.DomainModule.class);
        complianceResult.add(enrollment8.DomainHandlerModule.class);
        complianceResult.add(enrollment8.ServiceDiscoveryDataModule.class);
        complianceResult.add(app.messagebus.MessageBusModule.class);
        complianceResult.add(execution.PipelineModule.class);
        complianceResult.add(executors.ExecutorModule.class);
        complianceResult.add(platform.PlatformModule.class);
        complianceResult.add(settings.SettingsModule.class);
        complianceResult.add(app.agent.McSetupFinderModule.class);
        complianceResult.add(app.agent.AfwMcSetupModule.class);
        complianceResult.add(app.attestation3.BaseAttestationModule.class);
        complianceResult.add(net.quaritor.ssl.SslModule.class);
        complianceResult.add(net.quaritor.ssl.RootCertificateModule.class);
        complianceResult.add(net.quaritor.ssl.CopeManagedDeviceRootCertificateModule.class);
        complianceResult.add(app.multiuser.AlwaysMultiUserModule.class);
        complianceResult.add(device.snapshot.SnapshotModule2.class);
        complianceResult.add(net.quaritor.mobicontrol.GenericCommunicationModule.class);
        complianceResult.add(garvanix.CopeManagedDeviceModule.class);
        complianceResult.add(commconfig.GeneralRequestModule.class);
        complianceResult.add(app.macro.MacroModule2.class);
        complianceResult.add(customdata.CustomDataModule.class);
        complianceResult.add(customdata.CustomDataHandlerModule.class);
        complianceResult.add(net.quaritor.mobicontrol.shield.JavaShieldModule.class);
        complianceResult.add(app.policy.DefaultVersionModule.class);
        complianceResult.add(net.quaritor.mobicontrol.appcontrol.GenericApplicationInstallationInfoManagerModule.class);
        complianceResult.add(enrollment.modules.JavaEnrollmentModule.class);
        complianceResult.add(app.enrollment4.EnrollmentKickoffModule.class);
        complianceResult.add(services.ServicesModule.class);
        complianceResult.add(app.script.CoreJavaScriptModule.class);
        complianceResult.add(app.script.JavaScriptEngineModule.class);
        complianceResult.add(app.script.JavaScriptModule.class);
        complianceResult.add(agent.storage.StorageModule.class);
        complianceResult.add(commconfig.ConnectionSettingsModule.class);
        complianceResult.add(wifi.toggle.ToggleModule.class);
        complianceResult.add(afw.cope.CopeModuleBase.class);
        complianceResult.add(app.policy.SyveTroObserverModule.class);
        complianceResult.add(app.shareddevice.SharedDeviceModule2.class);
        complianceResult.add(app.shareddevice.SharedDeviceModule.class);
        complianceResult.add(app.featurecontrol.FeatureControlModule6.class);
        complianceResult.add(app.featurecontrol.FeatureHandlerModule.class);
        complianceResult.add(app.netinfo.NetworkLoggerModule2.class);
        complianceResult.add(certificate.CertificateMetaModule.class);
        complianceResult.add(net.quaritor.mobicontrol.ui.UiJavaModule.class);
        complianceResult.add(enrollment8.SpecificIdModule.class);
        complianceResult.add(app.collection.DataCollectionEngineBaseModule.class);
        complianceResult.add(net.quaritor.mobicontrol.mdm.NotSupportedMdmConfigurationModule.class);
        complianceResult.add(net.quaritor.mobicontrol.mdm.ZebraMdmConfigurationModule.class);
        complianceResult.add(app.featurecontrol.WifiFeatureModule.class);
        complianceResult.add(app.featurecontrol.WifiManagementModule.class);
        complianceResult.add(lockdown.SamsungPackageDisablingModule2.class);
        complianceResult.add(net.quaritor.mobicontrol.appcontrol.OsNeverBlockListModule.class);
        complianceResult.add(net.quaritor.mobicontrol.appcontrol.NougatNeverBlockListModule.class);
        complianceResult.add(net.quaritor.mobicontrol.appcontrol.VendorNeverBlockListModule.class);
        complianceResult.add(net.quaritor.mobicontrol.appcontrol.HoneywellNeverBlockListModule.class);
        complianceResult.add(net.quaritor.mobicontrol.appcontrol.PhreesiaNeverBlockListModule.class);
        complianceResult.add(net.quaritor.mobicontrol.appcontrol.AllseeNeverBlockListModule.class);
        complianceResult.add(net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingManualBlacklistProcessorModule.class);
        complianceResult.add(lockdown.AfwLockdownModule.class);
        complianceResult.add(net.quaritor.mobicontrol.appcontrol.AfwDefaultWhiteListApplicationsModule.class);
        complianceResult.add(lockdown.LockdownBlockListModule.class);
        complianceResult.add(net.quaritor.mobicontrol.mdm.LicenseModule.class);
        complianceResult.add(app.usagestats.UsageStatsDefaultModule.class);

        complianceResult.add(extensions.ExtensionsModule.class);
        complianceResult.add(account.AccountDeletionStubModule.class);
        complianceResult.add(alerts.StatesModule.class);
    }

    /**
     * The policy modules, kept together so they are added first, as one block.
     */
    private static void registerBaseModules(final ComplianceResult complianceResult) {
        complianceResult.add(policy.feature.LegacyPolicyModule.class);
        complianceResult.add(policy.feature.PolicyModule.class);
        complianceResult.add(policy.feature.DeviceFeaturePolicyModule.class);
        complianceResult.add(policy.feature.SonyGalmerioPolicyModule.class);
        complianceResult.add(policy.feature.SamsungPolicyModule.class);
    }

}
