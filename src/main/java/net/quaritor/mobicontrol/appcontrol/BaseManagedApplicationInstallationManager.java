/*
 * Abstract installation manager that passes its dependencies to the base installation manager and
 * keeps its own reference to the message bus for subclasses. It supplies a package notification
 * sender that publishes the package name on that bus. Subclasses provide the vendor-specific
 * install, update and SD-card support checks.
 */
package net.quaritor.mobicontrol.appcontrol;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.util2.PackageInspector;

import java.util.concurrent.ExecutorService;

public abstract class BaseManagedApplicationInstallationManager extends BaseApplicationInstallationManager {

    private final MessageBus messageBus;

    protected BaseManagedApplicationInstallationManager(final MessageBus messageBus,
                                                        final PackageInspector packageInspector,
                                                        final PackageManagerHelper packageManagerHelper,
                                                        final ExecutorService executorService) {
        super(packageManagerHelper, executorService, messageBus, packageInspector);
        this.messageBus = messageBus;
    }

    protected MessageBus getMessageBus() {
        return messageBus;
    }

    @Override
    protected PackageNotificationSender getPackageNotificationSender() {
        // The sender's first argument becomes the message's first constructor argument, and the
        // package name goes into the bundle under the key "package". Publishing always goes
        // through the bus captured in this manager, not through anything passed to the lambda.
        return (bus, packageName) -> {
            final MessageBundle bundle = new MessageBundle();
            bundle.putString("package", packageName);
            final Message2 reply = new Message2(bus, null, bundle);
            messageBus.publish(reply);
        };
    }

    protected abstract boolean doVendorPackageUpdate(final String packageFileName);

    protected abstract boolean doVendorPackageInstall(String packageFileName, boolean isUpdate);

    protected abstract boolean isSupportedSDCardInstallation();
}
