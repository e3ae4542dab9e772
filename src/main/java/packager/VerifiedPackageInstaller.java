package packager;

import android.content.Context;

import com.google.inject.Inject;

import app.agent2.PhoneIdentifiers;
import app.messagebus.MessageBus;
import app.pcg.PackageFile;
import app.pcg.PackageFileFactory;
import app.schedule.InstallStorage;
import app.schedule.SystemClock2;
import app.script.ScriptService;
import app.settings.SettingsStorage;
import app.storage2.FileOperationsApi;
import app.storage2.FilePermissionsApi;
import eventlog.EventLogger;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlSettingsStorage;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationList;
import net.quaritor.mobicontrol.appcontrol.ApplicationLockManager;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;
import net.quaritor.mobicontrol.appcontrol.ProgramControlMode;
import net.quaritor.mobicontrol.appcontrol.UnknownSourcesRestrictionProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Around each install, turns app verification off (onStop) before extracting and back on (onStart)
 * after finishing. This happens only while the Play Store blacklist entry is set.
 */
public class VerifiedPackageInstaller extends PackageInstaller2 {
    /**
     * Compared as a literal list entry, so contains matches only an entry equal to this string.
     */
    private static final String PLAY_PACKAGE_PATTERN = "%play%";
    private static final Logger LOG = LoggerFactory.getLogger(VerifiedPackageInstaller.class);
    private final ApplicationControlSettingsStorage settingsStorage;
    private final PackageLifecycleCallbacks brivoVikRestriction;

    @Inject
    public VerifiedPackageInstaller(final Context context,
                                    final PhoneIdentifiers phoneIdentifiers,
                                    final MessageBus messageBus,
                                    final PackageDescriptorDao packageDescriptorDao,
                                    final EventLogger eventLogger,
                                    final ScriptService scriptService,
                                    final FileOperationsApi fileOperations,
                                    final SettingsStorage settingsStorage,
                                    final ApplicationInstallationService applicationInstallationService,
                                    final PackageStatusReporter fileHandle,
                                    final PackageManagerHelper packageManagerHelper,
                                    final SystemClock2 systemClock,
                                    final InstallStorage installStorage,
                                    final InstallStatusListener installStatusListener,
                                    final FilePermissionsApi filePermissions,
                                    final ApplicationControlSettingsStorage appControlSettingsStore,
                                    final PackageLifecycleCallbacks brivoVikRestriction,
                                    final UnknownSourcesRestrictionProcessor unknownSourcesRestrictionProcessor,
                                    final PackageFileFactory packageFileFactory,
                                    final ApplicationLockManager applicationLockManager,
                                    final PendingActionListenerFactory pendingActionListenerFactory,
                                    StatesDependencyChecker statesDependencyChecker) {
        super(context, phoneIdentifiers, messageBus, packageDescriptorDao, eventLogger, scriptService, fileOperations,
                settingsStorage, applicationInstallationService, fileHandle, packageManagerHelper, systemClock,
                installStorage, installStatusListener, filePermissions, unknownSourcesRestrictionProcessor,
                packageFileFactory, applicationLockManager, pendingActionListenerFactory, statesDependencyChecker);
        this.settingsStorage = appControlSettingsStore;
        this.brivoVikRestriction = brivoVikRestriction;
    }

    /**
     * Requires a non-empty list in blacklist mode that holds the exact pattern entry.
     */
    private boolean isBlacklistingPlayStore() {
        final ApplicationList applicationList = settingsStorage.getApplicationList();
        return !applicationList.isEmpty()
                && applicationList.isSameMode(ProgramControlMode.BLACKLIST)
                && applicationList.getPackageNames().contains(PLAY_PACKAGE_PATTERN);
    }

    @Override
    protected void completeInstall(final PackageDescriptor pd, final PackageInstallStatus status) {
        // Runs whatever the install status was. The list is read again here, so onStop and onStart
        // pair up only if the list did not change during the install.
        if (isBlacklistingPlayStore()) {
            LOG.debug("Enabling app verification after pkg install");
            brivoVikRestriction.onStart();
        }
        super.completeInstall(pd, status);
    }

    @Override
    protected PackageInstallStatus extractAndInstall(final PackageFile packageFile, final PackageDescriptor pd) {
        // Turned off before the base extraction and install run.
        if (isBlacklistingPlayStore()) {
            LOG.debug("Disabling app verification before pkg install");
            brivoVikRestriction.onStop();
        }
        return super.extractAndInstall(packageFile, pd);
    }
}
