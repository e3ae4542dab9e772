/*
 * Registers the general shield bindings for managed modes in a single configure pass. The scan,
 * quarantine, schedule and antivirus processors are singletons, and some of them are also
 * reachable through named apply commands, script commands or pending action workers. Handler
 * interfaces such as ScanListener, FileHandler and Quarantine are each linked to one
 * implementation without a scope. The cloud SDK bindings sit in a helper that runs before the
 * schedule processor and protection service.
 */
package net.quaritor.mobicontrol.shield;

import app.feature.Feature;

import com.google.inject.Singleton;

import app.script.CommandProvider;

import net.quaritor.mobicontrol.shield.antivirus.AntivirusConfigCache;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusConfigStorage;
import net.quaritor.mobicontrol.shield.antivirus.ExternalStorageAccessVerifier;
import net.quaritor.mobicontrol.shield.antivirus.FileHandler;
import net.quaritor.mobicontrol.shield.antivirus.MalwareFileHandler;
import net.quaritor.mobicontrol.shield.antivirus.MalwareRestorePendingActionFragment;
import net.quaritor.mobicontrol.shield.antivirus.ProtectionService;
import net.quaritor.mobicontrol.shield.antivirus.QuarantinePendingActionFragment;
import net.quaritor.mobicontrol.shield.antivirus.bd.BdAntivirusProcessor;
import net.quaritor.mobicontrol.shield.antivirus.bd.BdCloudCallbackRegistry;
import net.quaritor.mobicontrol.shield.antivirus.bd.BdProtectionService;
import net.quaritor.mobicontrol.shield.antivirus.bd.executor.ScanExecutor;
import net.quaritor.mobicontrol.shield.quarantine.AntivirusQuarantine;
import net.quaritor.mobicontrol.shield.quarantine.Quarantine;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineClearCommand;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineProcessor;
import net.quaritor.mobicontrol.shield.scan.BdCloudResponseCallback;
import net.quaritor.mobicontrol.shield.scan.BdCloudScanner;
import net.quaritor.mobicontrol.shield.scan.Scan;
import net.quaritor.mobicontrol.shield.scan.ScanApplyCommandHandler;
import net.quaritor.mobicontrol.shield.scan.ScanCommand;
import net.quaritor.mobicontrol.shield.scan.ScanListener;
import net.quaritor.mobicontrol.shield.scan.ScanManagerListener;
import net.quaritor.mobicontrol.shield.scan.ScanProcessor;
import net.quaritor.mobicontrol.shield.scan.Scanner;
import net.quaritor.mobicontrol.shield.schedule.BdSsScheduleProcessor;

import app.pending.PendingActionType;

import app.modules.ActionLaunchModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * Wires scanning, quarantine, config storage, the Lantavia cloud SDK and the schedule and
 * antivirus processors.
 */
@ManagedModes
@ModuleId("shield-general")
public class GenericShieldModule extends ActionLaunchModule {

    @Override
    protected void configure() {
        bind(ScanProcessor.class).in(Singleton.class);
        bind(ScanListener.class).to(ScanManagerListener.class);
        // The Scan annotation lets ScanProcessor be injected as a Feature without clashing with
        // other Feature bindings that carry different annotations.
        bind(Feature.class).annotatedWith(Scan.class).to(ScanProcessor.class);
        // The "scan" apply command goes to its own handler class, while the "quarantine" and
        // "antivirus" commands below are served through CommandProvider for their processors.
        getApplyCommandBinder().addBinding("scan").to(ScanApplyCommandHandler.class);
        getScriptCommandBinder().addBinding("malwarescan").to(ScanCommand.class).in(Singleton.class);
        bind(AntivirusConfigStorage.class).in(Singleton.class);
        bind(AntivirusConfigCache.class).in(Singleton.class);
        bind(FileHandler.class).to(MalwareFileHandler.class);
        // Each pending action type gets its own worker fragment, keyed by PendingActionType: one
        // for quarantine and one for restore.
        getPendingActionWorkerBinder().addBinding(PendingActionType.MALWARE_QUARANTINE).to(QuarantinePendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.MALWARE_RESTORE).to(MalwareRestorePendingActionFragment.class);
        bind(QuarantineProcessor.class).in(Singleton.class);
        // The provider here is built from QuarantineProcessor, which is bound as a singleton just
        // above.
        getApplyCommandBinder().addBinding("quarantine").toProvider(CommandProvider.of(QuarantineProcessor.class));
        bind(Quarantine.class).to(AntivirusQuarantine.class);
        // One QuarantineClearCommand instance serves every call of the "_qclr" script command,
        // because of the singleton scope.
        getScriptCommandBinder().addBinding("_qclr").to(QuarantineClearCommand.class).in(Singleton.class);
        bind(ScanExecutor.class).in(Singleton.class);
        bind(ExternalStorageAccessVerifier.class).in(Singleton.class);
        configureLantaviaCloudSdk();
        bind(BdSsScheduleProcessor.class).in(Singleton.class);
        bind(BdProtectionService.class).in(Singleton.class);
        // The interface resolves to the singleton BdProtectionService bound on the line before, so
        // both types share one instance.
        bind(ProtectionService.class).to(BdProtectionService.class);
        bind(BdAntivirusProcessor.class).in(Singleton.class);
        // The "antivirus" apply command is served through a provider for BdAntivirusProcessor,
        // which is bound as a singleton just above.
        getApplyCommandBinder().addBinding("antivirus").toProvider(CommandProvider.of(BdAntivirusProcessor.class));
    }

    /**
     * The callback registry is one shared instance, Scanner resolves to BdCloudScanner, and
     * BdCloudResponseCallback is bound explicitly with no scope.
     */
    private void configureLantaviaCloudSdk() {
        bind(BdCloudCallbackRegistry.class).in(Singleton.class);
        bind(Scanner.class).to(BdCloudScanner.class);
        bind(BdCloudResponseCallback.class);
    }
}
