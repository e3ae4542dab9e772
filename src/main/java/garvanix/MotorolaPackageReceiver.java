/*
 * Message-bus receiver for package install and uninstall events that acts only on the Motorola
 * OEMConfig package. When that package is installed, it is started first. For either event, the
 * receiving thread then sleeps for three seconds before AgentRestarter is asked to restart the
 * agent. Messages about any other package are ignored.
 */
package garvanix;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.agent.AgentRestarter;
import app.messagebus.Message2;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriptions(value = {
        @Subscription("net.quaritor.mobicontrol.PACKAGE_INSTALLED"),
        @Subscription("net.quaritor.mobicontrol.PACKAGE_UNINSTALLED")
})
public final class MotorolaPackageReceiver implements MessageReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(MotorolaPackageReceiver.class);
    private static final String PACKAGE_EXTRA_KEY = "package";
    private static final String OEM_CONFIG_PACKAGE = "com.motorola.oemconfig.rel";
    private static final long RESTART_DELAY_MS = 3000L;
    public static final Companion Companion = new Companion();

    private final AgentRestarter restartManager;
    private final PackageManagerHelper packageHelper;

    @Inject
    public MotorolaPackageReceiver(AgentRestarter agentRestartManager, PackageManagerHelper packageManagerHelper) {
        restartManager = agentRestartManager;
        packageHelper = packageManagerHelper;
    }

    /**
     * Starts the OEMConfig package after it is installed and restarts the agent
     * whenever the OEMConfig package is installed or uninstalled.
     */
    @Override
    public void receive(Message2 message) {
        try {
            // A null package name fails the equals test below, so the message is ignored.
            String packageName = message.getExtras().getString(PACKAGE_EXTRA_KEY);
            if (OEM_CONFIG_PACKAGE.equals(packageName)) {
                LOG.debug("Message received destination:{}, package:{}", message.getDestination(), packageName);

                // Only the install event starts the package. An uninstall goes straight to the
                // wait and the restart.
                if ("net.quaritor.mobicontrol.PACKAGE_INSTALLED".equals(message.getDestination())) {
                    packageHelper.startPackageWithName(OEM_CONFIG_PACKAGE);
                }

                // Blocks the thread delivering the message for RESTART_DELAY_MS (3000 ms) before
                // the restart request.
                waitForAgentRestart();
                restartManager.requestRestart();
            }
        } catch (Throwable thrown) {
            // rethrowUnchecked never returns. Writing throw here only tells the compiler that this
            // path ends.
            throw rethrowUnchecked(thrown);
        }
    }

    // Lets checked exceptions of the calls above pass without being declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable propagates unchanged, even if it is a checked exception.
        throw (T) thrown;
    }

    private void waitForAgentRestart() {
        try {
            Thread.sleep(RESTART_DELAY_MS);
        } catch (InterruptedException e) {
            LOG.debug("Failed to wait for restarting agent.");
        }
    }

    public static final class Companion {
        private Companion() {
        }

    }
}
