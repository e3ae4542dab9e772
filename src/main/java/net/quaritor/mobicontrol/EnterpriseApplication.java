/*
 * Sets up the application in one of two modes before handing over to base initialisation.
 * initApplication asks EncryptionUtils whether direct boot is required. In direct-boot mode it
 * builds a plain logger provider and a no-op toggle manager. Otherwise it also creates device
 * storage, cleans a folder, reports earlier crashes and uses a file-backed logger. After either
 * branch it bridges the logger into SLF4J and calls the base initApplication. createStateWrapper,
 * getAgentInjector and getLockdownManager read the mode and fields set there;
 * deviceStorageProvider is set only in full mode.
 */
package net.quaritor.mobicontrol;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.bootstrap.InjectorLoader;
import app.bootstrap.StrictModeEnforcer;
import app.bootstrap.StrictModeEnforcerFactory;

import app.logging.LogDispatcher;
import app.logging.FileLoggerProvider;

import app.logging.LoggerProvider;

import com.google.inject.Injector;
import com.google.inject.Provider;

import app.bootstrap2.EncryptionUtils;

import lockdown.StartStoppable;

import app.remotecontrol.SharedPrefsServerVersionStore;

import app.util2.AppEnvironment;
import app.util2.CurrentTimeProvider;
import app.util2.ValueLookup;
import app.util2.AssetStreamProvider;
import app.util2.StringUtils;

import logging.slf4j.EnhancedLoggerFactory;

import net.quaritor.mobicontrol.directboot.DirectBootUserUnlockBroadcastReceiver;
import net.quaritor.mobicontrol.preconditions.KillSwitchProvider;
import net.quaritor.mobicontrol.preconditions.ModalErrorHandler;
import net.quaritor.mobicontrol.shield.activation.BdLicensePreferences;

import app.settings.BackupSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import device.control.EnterpriseFolderCleaner;

import app.permission.PermissionChecker;

import wifi.toggle.NoOpToggleSource;
import wifi.toggle.ToggleManager;

import garvanix.CrashLogger;

import agent.storage.DeviceStorageFactory;

import killswitch.KillSwitch;

/**
 * Enterprise application class.
 */
public class EnterpriseApplication extends BaseApplication {
    private static final Logger LOGGER = LoggerFactory.getLogger(EnterpriseApplication.class);

    /**
     * Assigned on each initApplication call that is not skipped; createStateWrapper uses it to
     * pick the injector.
     */
    private boolean isInDirectBootMode;
    /**
     * Becomes true only in the full-mode branch, so after a direct-boot run a later
     * initApplication call still runs and can switch to full mode.
     */
    private boolean isFullyInitialized;
    /**
     * Stays null until the full-mode branch runs.
     */
    private ValueLookup deviceStorageProvider;
    private Provider<LogDispatcher> loggerProvider;
    private ToggleManager toggleRouter;

    /**
     * Hands the current log dispatcher to the SLF4J logger factory.
     */
    private void configureLoggingFacadeBridge() {
        try {
            // Requires the SLF4J factory to be an EnhancedLoggerFactory; any exception, including
            // a failed cast or provider error, is caught and logged to both Android Log and SLF4J,
            // so startup continues.
            EnhancedLoggerFactory lf = (EnhancedLoggerFactory) LoggerFactory.getILoggerFactory();
            lf.setLogger(loggerProvider.get());
        } catch (Exception e) {
            Log.e("soti", "Failed to configure the logging facade bridge", e);
            LOGGER.error("Failed to configure the logging facade bridge", e);
        }
    }

    @Override
    protected ApplicationStateWrapper createStateWrapper() {
        InjectorLoader injectorLoader = InjectorLoader.createDefault();

        Provider<Injector> injectorProvider = isInDirectBootMode ? getDirectBootInjector() : getAgentInjector();

        StrictModeEnforcer strictModeEnforcer = StrictModeEnforcerFactory.createEnforcer(this);
        return new ApplicationStateWrapper(injectorLoader, injectorProvider, strictModeEnforcer);
    }

    private Provider<Injector> getAgentInjector() {
        LOGGER.debug("Using AgentInjector");

        // The full-mode provider needs device storage, which only the full-mode branch of
        // initApplication creates.
        return new AgentInjectorProvider(
                this, new SharedPrefsServerVersionStore(deviceStorageProvider), deviceStorageProvider, loggerProvider,
                new Handler(), toggleRouter, new AssetStreamProvider(this), new PermissionChecker(this));
    }

    private Provider<Injector> getDirectBootInjector() {
        LOGGER.debug("Using DirectBootInjector");

        // The direct-boot provider takes no device storage.
        return new AgentInjectorProvider2(this, loggerProvider, toggleRouter);
    }

    private void injectKillSwitchContext() {
        // Only a kill switch that is a ModalErrorHandler gets the application context; any other
        // kind is left alone.
        KillSwitch killSwitch = KillSwitchProvider.get();
        if (killSwitch instanceof ModalErrorHandler) {
            ((ModalErrorHandler) killSwitch).setContext(this);
        }
    }

    @Override
    public StartStoppable getLockdownManager() {
        // Each call builds a new provider and resolves the StartStoppable from the injector it
        // returns.
        return new garvanix.AgentInjectorProvider(
                this, new SharedPrefsServerVersionStore(deviceStorageProvider), deviceStorageProvider, loggerProvider,
                toggleRouter, new AssetStreamProvider(this), new PermissionChecker(this))
                .get().getInstance(StartStoppable.class);
    }

    @Override
    public void initApplication() {
        if (isFullyInitialized) {
            LOGGER.warn("Already fully initialized, skipping re-init");
            return;
        }

        // Registered in both modes, before the mode check.
        DirectBootUserUnlockBroadcastReceiver.registerReceiver(this);

        isInDirectBootMode = EncryptionUtils.isDirectBootRequired(this);
        if (isInDirectBootMode) {
            LOGGER.debug("Agent in direct boot mode");
            // Direct-boot mode gets a logger provider without device storage and a toggle manager
            // with a no-op source.
            loggerProvider = new LoggerProvider(new AppEnvironment(this), "soti");
            toggleRouter = new ToggleManager(new NoOpToggleSource());
        } else {
            LOGGER.debug("Agent in full mode");
            // The flag is set before the remaining steps, so a repeated call returns early even if
            // one of those steps throws.
            isFullyInitialized = true;
            injectKillSwitchContext();
            deviceStorageProvider = new DeviceStorageFactory(this);

            new EnterpriseFolderCleaner().cleanEnterpriseFolder();
            CrashLogger.reportIfCrashed(deviceStorageProvider, this, new CurrentTimeProvider());
            loggerProvider = new FileLoggerProvider(
                    this,
                    deviceStorageProvider,
                    "mobicontrol.log",
                    new AppEnvironment(this),
                    "soti");


            toggleRouter = createToggleRouter();
            // The new toggle manager is given a settings update right after it is created.
            toggleRouter.onSettingsUpdated();
        }
        // Runs after either branch has set loggerProvider, which this bridge reads.
        configureLoggingFacadeBridge();

        // Base initialisation comes last, after the mode, logger and toggle fields are set.
        super.initApplication();
    }

    @Override
    protected void initialiseBdAntivirusSdk(Context context) {
        String cloudKey = new BdLicensePreferences(deviceStorageProvider).getCloudLicenseKey();
        if (!StringUtils.isEmpty(cloudKey)) {
        }
    }

    public boolean isFullyInitialized() {
        return isFullyInitialized;
    }
}
