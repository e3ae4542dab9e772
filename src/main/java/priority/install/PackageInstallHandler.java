/*
 * Handles installer lifecycle callbacks for package installables. onStarted sends a
 * stop-installation message on the message bus for every package id when the overall status is
 * UNDEFINED, DEFERRED or PENDING_USER_ACTION. onFinished checks each package through its stored
 * descriptor and the package verifier, then installPackage either reports the package as DEFERRED
 * through the event reporter or runs the install command for it. canStart consults only the
 * descriptor storage's readiness by name.
 */
package priority.install;

import com.google.common.base.Optional;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;
import installation.EventReporter;
import installation.InstallStatus;
import installation.InstallableType;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import packager.InstallPackageCommand;
import packager.PackageDescriptor;
import packager.PackageDescriptorDao;
import packager.PackageInstallStatus;
import packager.PackageVerifier;

import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PackageInstallHandler implements Installer {
      public static final Companion Companion = new Companion(null);
      private static final Logger LOG;

      private final InstallPackageCommand applyHandler;
      private final EventReporter sender;
      private final PackageDescriptorDao descriptorStorage;
      private final MessageBus messageBus;
      private final PackageVerifier installationHelper;

      public PackageInstallHandler(InstallPackageCommand applyPackagesHandler, EventReporter sender, PackageDescriptorDao packageDescriptorStorage, MessageBus messageBus, PackageVerifier packageInstallationHelper) {
            Intrinsics.checkNotNullParameter(applyPackagesHandler, "applyPackagesHandler");
            Intrinsics.checkNotNullParameter(sender, "sender");
            Intrinsics.checkNotNullParameter(packageDescriptorStorage, "packageDescriptorStorage");
            Intrinsics.checkNotNullParameter(messageBus, "messageBus");
            Intrinsics.checkNotNullParameter(packageInstallationHelper, "packageInstallationHelper");
            this.applyHandler = applyPackagesHandler;
            this.sender = sender;
            this.descriptorStorage = packageDescriptorStorage;
            this.messageBus = messageBus;
            this.installationHelper = packageInstallationHelper;
      }


      /**
       * Deferred packages are only reported here, never installed; others go to the install
       * command one at a time as a single-element array. A failed result is logged and nothing is
       * reported; success returns silently.
       */
      private final void installPackage(String packageName) {
            PackageInstallHandler packageInstallHandler = PackageInstallHandler.this;
            boolean isScheduled = packageInstallHandler.isDeferred(packageName);
            LOG.debug("Starting installation of package {}, isScheduled: {}", packageName, isScheduled);
            if (!isScheduled) {
                  if (!packageInstallHandler.applyHandler.apply(new String[]{packageName}).isSuccessful()) {
                        LOG.error("Installation failed for package {}", packageName);
                        return;
                  }
                  return;
            }
            packageInstallHandler.sender.report(InstallableType.PACKAGE, packageName, InstallStatus.DEFERRED);
      }

      /**
       * True only when a descriptor exists and its result is DEFFERED; a missing descriptor counts
       * as not deferred, so the package goes to the install command.
       */
      private final boolean isDeferred(String packageName) {
            Optional<PackageDescriptor> descriptor = this.descriptorStorage.findByName(packageName);
            if (descriptor.isPresent()) {
                  if (descriptor.get().getResult() == PackageInstallStatus.DEFFERED) {
                        LOG.debug("Package [{}] is Deferred, will be installed later", packageName);
                        return true;
                  }
            }
            return false;
      }

      /**
       * Ready means a descriptor exists and the verifier's matchesPackage accepts its file path
       * against its install path; with no descriptor the answer is false.
       */
      private final boolean isReadyForInstall(String packageName) {
            Optional<PackageDescriptor> packageDescriptor = this.descriptorStorage.findByName(packageName);
            if (!packageDescriptor.isPresent()) {
                  return false;
            }
            Object object = packageDescriptor.get();
            Intrinsics.checkNotNullExpressionValue(object, "get(...)");
            PackageDescriptor descriptor = (PackageDescriptor) object;
            String filePath = descriptor.getFilePath();
            return this.installationHelper.matchesPackage(filePath, descriptor.getInstallPath());
      }

      /**
       * Returns false for an empty id set; otherwise walks the ids and returns true as soon as
       * isReadyByName reports a package as not ready, and false when every package is ready.
       */
      @Override // priority.install.Installer
      public boolean canStart(Installable installable) {
            boolean hasUnreadyPackage;
            Intrinsics.checkNotNullParameter(installable, "installable");
            Set ids = installable.getIds();
            if (ids != null && ids.isEmpty()) {
                  return false;
            }
            Iterator it = ids.iterator();
            while (true) {
                  if (it.hasNext()) {
                        if (!this.descriptorStorage.isReadyByName((String) it.next())) {
                              hasUnreadyPackage = true;
                              break;
                        }
                  } else {
                        hasUnreadyPackage = false;
                        break;
                  }
            }
            return hasUnreadyPackage;
      }

      /**
       * Any other overall status sends nothing. The bundle's "packageName" entry carries the
       * installable's user action message, or an empty string when it is null, while the package
       * id goes into the message itself.
       */
      @Override // priority.install.Installer
      public void onStarted(Installable installable) {
            Intrinsics.checkNotNullParameter(installable, "installable");
            InstallStatus overallStatus = installable.getOverallStatus();
            InstallStatus installStatus = InstallStatus.UNDEFINED;
            if (overallStatus == installStatus || overallStatus == InstallStatus.DEFERRED || overallStatus == InstallStatus.PENDING_USER_ACTION) {
                  Iterator it = installable.getIds().iterator();
                  while (it.hasNext()) {
                        String packageName = (String) it.next();
                        MessageBundle bundle = new MessageBundle();
                        if (installable.getUserActionMessage() != null) {
                              bundle.putString("packageName", installable.getUserActionMessage());
                        } else {
                              bundle.putString("packageName", "");
                        }
                        LOG.debug("Stopping installation for packageId: {}, packageName: {}", packageName, installable.getUserActionMessage());
                        // Each package id gets its own message and its own new bundle.
                        this.messageBus.sendMessage(new Message2("net.quaritor.mobicontrol.STOP_PACKAGE_INSTALLATION", packageName, bundle));
                  }
            }
      }

      /**
       * Packages are handled independently in iteration order; one that is not ready is only
       * logged, with no status report. A ready package has its descriptor looked up twice, here
       * and again in isDeferred.
       */
      @Override // priority.install.Installer
      public void onFinished(Installable installable) {
            Intrinsics.checkNotNullParameter(installable, "installable");
            LOG.debug("begin");
            Iterator it = installable.getIds().iterator();
            while (it.hasNext()) {
                  String packageName = (String) it.next();
                  if (isReadyForInstall(packageName)) {
                        installPackage(packageName);
                  } else {
                        LOG.debug("Package file for [{}] not yet ready for installation", packageName);
                  }
            }
      }

      /**
       * Holds no members; the static block below sets LOG.
       */
      public static final class Companion {
            private Companion() {
            }

            public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
                  this();
            }
      }

      static {
            Logger logger = LoggerFactory.getLogger(PackageInstallHandler.class);
            Intrinsics.checkNotNullExpressionValue(logger, "getLogger(...)");
            LOG = logger;
      }
}
