/*
 * Adds two behaviours to the base whitelist manager. While a whitelist is applied, it listens for
 * package-installed messages and re-sends each one as a whitelist package update carrying the same
 * package name. Removing the whitelist unregisters that listener. The always-whitelisted set gains
 * the Google Play packages when a managed Google Play account exists, and always gains an injected
 * default set.
 */
package net.quaritor.mobicontrol.appcontrol;

import afw.provisioning.ManagedAccountManagerFactory;

import app.accounts.AndroidWorkAccountType;
import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.Collection;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AfwApplicationWhitelistManager extends BaseApplicationWhitelistManager {

    private final static Logger LOGGER = LoggerFactory.getLogger(AfwApplicationWhitelistManager.class);
    private static final String PACKAGE_NAME = "package";
    /**
     * Static field, so every instance shares the handler created by the first applyWhitelist call.
     * The same object is handed to both register and unregister.
     */
    private static PackageInstallationHandler packageInstallationHandler;
    /**
     * Package names added to the always-whitelisted set only when at least one managed Google Play
     * account is reported.
     */
    private static final Collection<String> GOOGLE_PLAY = ImmutableSet.of(
            "com.android.vending",
            "com.google.android.finsky",
            "com.google.market",
            "com.google.android.gms"
    );
    private final ManagedAccountManagerFactory afwAccountManagerProvider;
    private final MessageBus messageBus;
    private final Set<String> defaultWhitelistedApps;

    @Inject
    public AfwApplicationWhitelistManager(final ApplicationWhitelistSettingsStorage settingsStorage,
                                          final ApplicationControlManager manager,
                                          final PackageManagerHelper helper,
                                          final ApplicationService applicationService,
                                          final ManagedAccountManagerFactory afwAccountManagerProvider,
                                          final MessageBus messageBus,
                                          @Named("default whitelisted apps") final Set<String> defaultWhitelistedApps) {
        super(settingsStorage, manager, helper, applicationService);
        this.afwAccountManagerProvider = afwAccountManagerProvider;
        this.messageBus = messageBus;
        this.defaultWhitelistedApps = defaultWhitelistedApps;
    }

    @Override
    public void applyWhitelist(final ApplicationList whitelist) throws ApplicationWhitelistManagerException {
        LOGGER.debug("applyWhitelist");
        // Created lazily once; later applies reuse it, so removeWhitelist unregisters the very
        // object passed to registerListener.
        if (packageInstallationHandler == null) {
            packageInstallationHandler = new PackageInstallationHandler();
        }
        messageBus.registerListener("net.quaritor.mobicontrol.PACKAGE_INSTALLED", packageInstallationHandler);
        super.applyWhitelist(whitelist);
    }

    @Override
    public Collection<String> getAlwaysWhitelistApps() {
        Collection<String> alwaysWhitelistApps = super.getAlwaysWhitelistApps();
        // Builds an account manager for the managed Google Play account type on every call, then
        // checks whether it reports any accounts.
        if (!afwAccountManagerProvider.create(AndroidWorkAccountType.MANAGED_GOOGLE_PLAY_ACCOUNT).getAccounts().isEmpty()) {
            LOGGER.debug("MGPA account is present. Whitelist Google Play by default");
            // Adds into the collection returned by the parent, so that collection must be mutable
            // or addAll throws UnsupportedOperationException.
            alwaysWhitelistApps.addAll(GOOGLE_PLAY);
        }
        // The injected defaults are added whether or not a Play account exists.
        alwaysWhitelistApps.addAll(defaultWhitelistedApps);
        LOGGER.debug("Whitelisted by default {}", alwaysWhitelistApps);
        return alwaysWhitelistApps;
    }

    @Override
    public void removeWhitelist() throws ApplicationWhitelistManagerException {
        LOGGER.debug("removeWhitelist");
        // Null means applyWhitelist never ran on any instance, so there is nothing to unregister;
        // the parent removal still runs.
        if (packageInstallationHandler != null) {
            messageBus.unregisterListener("net.quaritor.mobicontrol.PACKAGE_INSTALLED", packageInstallationHandler);
        }
        super.removeWhitelist();
    }

    private class PackageInstallationHandler implements MessageReceiver {
        @Override
        public void receive(Message2 message) {
            // Acts only on package-installed messages; any other destination is ignored.
            if (message.isSameDestination("net.quaritor.mobicontrol.PACKAGE_INSTALLED")) {
                final String installedPackage = message.getExtraData().getString("package");
                LOGGER.debug("Package installed {}", installedPackage);
                MessageBundle bundle = new MessageBundle();
                bundle.putString("package", installedPackage);
                // Re-publishes the installed package name under the same package key, addressed to
                // the whitelist package update destination.
                final Message2 packageUpdateMessage = Message2.create("net.quaritor.mobicontrol.appcontrol.WHITELIST_PACKAGE_UPDATE", bundle);
                messageBus.sendMessage(packageUpdateMessage);
            }
        }
    }
}
