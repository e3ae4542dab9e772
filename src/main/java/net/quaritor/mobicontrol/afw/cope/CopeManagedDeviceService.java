/*
 * Android bound service through which the profile owner calls into this agent over the
 * CopeServiceContract binder interface. onCreate builds a single binder, and onBind returns it to
 * every client. The binder is created with new, so its injected fields stay null until a client
 * calls runWhenInjectorReady. That call gets the injector asynchronously, fills the fields once
 * and then runs the caller's callback. The other calls each forward to one collaborator:
 * broadcasts, custom data, file descriptors, scripts, settings, messages, package installs,
 * password policy and feature reports.
 */
package net.quaritor.mobicontrol.afw.cope;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.google.inject.Injector;

import agent.messaging.NamedBytesCallback;
import agent.messaging.ProfileOwnerConnector;

import app.script.ScriptCommandDescriptor;
import app.script.ScriptRunner;

import app.prefs.CopeServiceContract;

import app.cope.ProfileOwnerEventHandler;

import java.util.Arrays;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.appcontrol.CopeExistingApplicationManager;
import net.quaritor.mobicontrol.auth.CopeManagedDevicePasswordPolicyHandler;
import net.quaritor.mobicontrol.preconditions.Preconditions;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.ui.models.DeviceConfigurationModel;

import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import comm.messages.CommMessageSender;

import app.callback.CopeCallback;

import app.debugreport.DebugReportManager;

import app.serial.SerialBuffer;

/**
 * Service exposed to profile owner.
 */
public class CopeManagedDeviceService extends Service {

    private static final Logger LOGGER = LoggerFactory.getLogger(CopeManagedDeviceService.class);

    /**
     * Created in onCreate; onBind returns this one instance, so all bound clients share it.
     */
    private Binder binder;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new CopeServiceBinder();
    }

    /**
     * Static so that the static nested binder class can log through this service's logger.
     */
    static Logger getLogger() {
        return LOGGER;
    }

    private static class CopeServiceBinder extends CopeServiceContract.Stub {

        /**
         * Static, so connect calls are serialised across every binder instance, not just within
         * one.
         */
        private static final Object lock = new Object();

        @Inject
        private ProfileOwnerConnector profileOwnerConnector;

        @Inject
        private CopeFileDescriptorProvider fileDescriptorProvider;

        @Inject
        private FeatureReportService featureReporter;

        @Inject
        private CommMessageSender customDataProcessor;

        @Inject
        private ScriptRunner scriptExecutor;

        @Inject
        private SettingsStorage policySettingsApplier;

        @Inject
        private NamedBytesCallback messageDispatcher;

        @Inject
        private ProfileOwnerEventHandler profileOwnerEventHandler ;

        @Inject
        private DebugReportManager applicationSyncer;

        @Inject
        private ApplicationInstallationService applicationInstallationService;

        @Inject
        private CopeExistingApplicationManager copeExistingApplicationManager;

        /**
         * Also serves as the injection marker: runWithInjector injects members only while this is
         * null.
         */
        @Inject
        private Context context;

        @Inject
        private DeviceConfigurationModel deviceConfigurationModel;

        @Inject
        private CopeManagedDevicePasswordPolicyHandler passwordPolicyHandler;

        @Override
        public void sendBroadcast(Intent broadcastIntent) {
            context.sendBroadcast(broadcastIntent);
        }

        @Override
        public boolean sendCustomData(byte[] dataBuffer) {
            // Wraps the raw bytes in a SerialBuffer and returns the processor's result.
            return customDataProcessor.process(new SerialBuffer(dataBuffer));
        }

        @Override
        public void onProfileOwnerOnline() {
            // Holds the class-wide lock so that concurrent online notifications arriving on binder
            // threads do not connect at the same time.
            synchronized (lock) {
                getLogger().debug("Profile owner is online, making connection now");
                profileOwnerConnector.connect();
            }
        }

        @Override
        public ParcelFileDescriptor openFileDescriptor(String path) {
            return fileDescriptorProvider.getFileDescriptor(path);
        }

        @Override
        public void syncApplications() {
            applicationSyncer.sendReport();
        }

        @Override
        public void handleProfileOwnerEvent() {
            profileOwnerEventHandler.report();
        }


        @Override
        public boolean isReady() {
            // Always reports ready; callers that need the injected fields still have to go through
            // runWhenInjectorReady.
            return true;
        }

        @Override
        public void runScripts(String[] cmds) {
            // The command array is wrapped as a list; the script result is only logged, and the
            // caller gets nothing back.
            scriptExecutor.runWithListener(new ScriptCommandDescriptor(Arrays.asList(cmds)),
                    (result) -> getLogger().debug("Script result success = {}", result.isSuccessful()));
        }

        @Override
        

        public boolean sendMessage(final CopeMessageParcelable message) {
            // Passes the key, name and payload on unchanged and reports true whatever the
            // dispatcher does.
            messageDispatcher.onDataReceived(message.getKey(), message.getName(), message.getPayload());
            return true;
        }

        @Override
        public boolean installExistingPackage(final String pkgName) {
            getLogger().debug("installing: {}", pkgName);
            // Any exception from the manager is logged and turned into false.
            try {
                return copeExistingApplicationManager.installExistingPackage(pkgName);
            } catch (Exception e) {
                getLogger().error("failed to install existing package", e);
                return false;
            }
        }

        @Override
        public boolean uninstallPackage(String pkgName) {

            try {
                // A package that is not installed counts as removed: uninstallPackage for an
                // absent package returns true without calling uninstall.
                if(applicationInstallationService.isApplicationInstalled(pkgName)) {
                   return applicationInstallationService.uninstallApplication(pkgName);
                }
               return true;

            } catch (ApplicationServiceException e) {
                getLogger().error("Failed to uninstall: {}", pkgName, e);
                return false;
            }
        }

        @Override
        public String getConfigurationDetails() {
            return deviceConfigurationModel.getConfigurationDetails();
        }

        @Override
        public boolean applySetting(final String group, final String name, final String value) {
            // Group and name form the settings key and the value is wrapped as a StorageValue; the
            // store's result is returned.
            return policySettingsApplier.set(SettingsKey.of(group, name), StorageValue.of(value));
        }

        @Override
        public void applyPasswordPolicy(PasswordPolicyParcelable passwordPolicy) {
            passwordPolicyHandler.applyPasswordPolicyFromProfileOwner(passwordPolicy);
        }

        @Override
        public void runWhenInjectorReady(CopeCallback callback) {
            // Returns before the callback runs; the injector arrives later, and runWithInjector
            // then does the injection and the call.
            net.quaritor.mobicontrol.InjectorAccess.getInjectorAsync((injector -> runWithInjector(callback, injector)));
        }


        @Override
        public void updateFeatureReports(FeatureReportDescriptorParcelable[] reports) {
            featureReporter.updateReports(reports);
        }

        private void runWithInjector(final CopeCallback callback, Injector injector) {

            try {
                // A null context means this binder has not been injected yet; once injected, later
                // calls skip injectMembers.
                if(context == null) {
                    injector.injectMembers(this);
                }

                callback.call();
            } catch (RemoteException e) {
                // A RemoteException from the callback goes to Preconditions.fail rather than being
                // thrown to the caller.
                Preconditions.fail(e);
            }

        }
    }
}
