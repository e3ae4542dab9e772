package installation;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;

import net.quaritor.mobicontrol.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tells the agent's listeners (the priority installation among them) that the installation status
 * of a package or payload changed: a {@link Messages.BroadcastAction2#INSTALLATION_STATUS_CHANGED}
 * message with the type and status ordinals, the installable's id and, for a package, its name.
 */
@Singleton
public class EventReporter {
    private static final Logger LOG = LoggerFactory.getLogger(EventReporter.class);

    static final String TYPE = "type";
    static final String ID = "ID";
    static final String PACKAGE_NAME = "packageName";
    static final String STATUS = "status";

    private final MessageBus messageBus;

    @Inject
    public EventReporter(MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    public void report(InstallableType type, String id, String packageName, InstallStatus status) {
        LOG.debug("{} {} ({}): {}", type, id, packageName, status);
        MessageBundle extras = new MessageBundle();
        extras.putInt(TYPE, type.ordinal());
        extras.putString(ID, id);
        extras.putString(PACKAGE_NAME, packageName);
        extras.putInt(STATUS, status.ordinal());
        messageBus.sendMessage(Message2.create(Messages.BroadcastAction2.INSTALLATION_STATUS_CHANGED, extras));
    }

    public void report(InstallableType type, String id, InstallStatus status) {
        report(type, id, null, status);
    }

    /**
     * A finished installation: SUCCESS or FAILURE.
     */
    public void report(InstallableType type, String id, boolean success) {
        report(type, id, success ? InstallStatus.SUCCESS : InstallStatus.FAILURE);
    }

    public void reportStatus(InstallableType type, String id, InstallStatus status) {
        report(type, id, status);
    }

    public void updateStatus(InstallableType type, String id, InstallStatus status) {
        report(type, id, status);
    }

    public void reportStatus(InstallableType type, String id, boolean success) {
        report(type, id, success);
    }

    public void reportResult(InstallableType type, String id, boolean success) {
        report(type, id, success);
    }

    public void updateInstallStatus(InstallableType type, String id, boolean success) {
        report(type, id, success);
    }

    public void reportInstalled(InstallableType type, String id, boolean success) {
        report(type, id, success);
    }

    public void notifyStatus(InstallableType type, String id, boolean success) {
        report(type, id, success);
    }
}
