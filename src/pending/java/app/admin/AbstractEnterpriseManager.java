/*
 * Coordinates the lifecycle of an enterprise service package with two device-admin states: the one
 * from DeviceAdministrationManager and the agent's, reached through ActivityStopper. Message-bus
 * subscriptions for admin enable and disable, package install, change and removal, and post-wipe
 * events drive private handlers. These update the status tracker, revoke or reapply admin policy
 * through subclass hooks, and remove the service or reapply features. Three flags are shared
 * across these paths: uninstallPending and enterpriseActive are set by startUninstall, and
 * removalPending is set by onServiceRemoved.
 */
package app.admin;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import app.galmerio.PackageStateChecker;
import app.messagebus.Message2;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.policy.DeviceModel2;
import app.policy.FlagBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract public class AbstractEnterpriseManager {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractEnterpriseManager.class);

    private static final String BEGIN_MARKER = "begin";
    private static final String END_MARKER = "end";

    private static final String ENTERPRISE_PACKAGE_PREFIX = "net.quaritor.mobicontrol.enterprise";

    private final EnterpriseServiceDelegate service;

    private final DeviceAdministrationManager adminManager;

    private final EnterpriseStatusTracker statusTracker;

    private final ActivityStopper agent;

    private final String packageName;

    private final Set<DeviceModel2> features;

    private final PackageStateChecker packageFilter;

    /**
     * Set by startUninstall and cleared by applyPendingFeatures; while it is set, onServiceRemoved
     * defers feature application.
     */
    private boolean uninstallPending;

    /**
     * Set by onServiceRemoved; applyPendingFeatures applies features only when this is set, then
     * clears it.
     */
    private boolean removalPending;

    /**
     * True after startUninstall deactivates the agent admin, until clearEnterpriseState resets it;
     * package-private setEnterpriseActive can also change it.
     */
    private boolean enterpriseActive;

    /**
     * features is a raw Set and is filtered once here; later changes to the passed set do not
     * affect the manager.
     */
    protected AbstractEnterpriseManager(DeviceAdministrationManager adminManager,
                                        EnterpriseServiceDelegate service,
                                        EnterpriseStatusTracker statusTracker,
                                        ActivityStopper agent,
                                        String packageName,
                                        @FlagBinding Set features,
                                        PackageStateChecker packageFilter) {

        this.service = service;
        this.adminManager = adminManager;
        this.statusTracker = statusTracker;
        this.agent = agent;
        this.packageName = packageName;
        this.features = toFeatureSet(features);
        this.packageFilter = packageFilter;
    }

    abstract protected void onStartService();
    abstract protected boolean applyAdminPolicy();
    abstract protected void revokeAdminPolicy();

    private boolean areBothAdminsDisabled() {
        return !adminManager.isAdminActive() && !agent.isAdminActive();

    }

    /**
     * True when the agent admin is off while enterpriseActive is set, or when neither admin is
     * active.
     */
    private boolean shouldRemoveService() {

        boolean isEnterpriseAdminDisabledFromWipe = isEnterpriseAdminDisabledOnWipe();

        boolean areBothAgentAndEnterpriseAdminsDisabled = areBothAdminsDisabled();

        LOG.debug("isEnterpriseAdminDisabledFromWipe={}, areBothAgentAndEnterpriseAdminsDisabled={}",
                isEnterpriseAdminDisabledFromWipe,
                areBothAgentAndEnterpriseAdminsDisabled);

        return isEnterpriseAdminDisabledFromWipe || areBothAgentAndEnterpriseAdminsDisabled;
    }

    /**
     * If a removal has already been recorded, features are applied now; otherwise nothing is
     * applied, and because both flags are cleared either way, a later onServiceRemoved sees
     * uninstallPending false and applies the features itself.
     */
    private void applyPendingFeatures() {

        if (removalPending) {
            service.applyFeatures(features);
        }

        uninstallPending = false;
        removalPending = false;
    }

    /**
     * Any destination other than onDisabled is treated as an enable event.
     */
    private void handleAgentAdminEvent(Message2 evt) {

        if (evt.isDestination("net.quaritor.mobicontrol.admin.onDisabled")) {
            LOG.info("Agent admin disabled!");
            revokeAdminPolicy();

        } else {

            LOG.info("Agent admin enabled!");
            applyAdminPolicy();

            if(! isEnterpriseActive())
                agent.activateAdmin();
        }
    }

    /**
     * INSTALL_COMPLETE and INSTALL_ACTIVE have different codes, so both are announced. Policy and
     * the enterprise flag are reset before the agent admin is activated, and features come last.
     */
    private void onServiceInstalled() {

        LOG.info("Processing post-add/update of enterprise MDM service ..");

        statusTracker.updateStatus(EnterpriseServiceStatus.INSTALL_COMPLETE);

        clearEnterpriseState();

        agent.activateAdmin();

        statusTracker.updateStatus(EnterpriseServiceStatus.INSTALL_ACTIVE);

        service.applyFeatures(features);
    }

    /**
     * removalPending is set before the check, so a deferred removal is still applied by the
     * applyPendingFeatures call at the end of onAgentWipe.
     */
    private void onServiceRemoved() {

        LOG.info("Processing post-removal of enterprise MDM service ..");

        statusTracker.updateStatus(EnterpriseServiceStatus.UNINSTALL_COMPLETE);

        revokeAdminPolicy();

        removalPending = true;

        // While an uninstall started by a wipe is still running, the features are applied once the wipe is done
        if(! uninstallPending) {
            applyPendingFeatures();
        }
    }

    /**
     * Entries that are not DeviceModel2 are dropped, and the EnumSet collapses duplicates; empty
     * input gives an empty set, and a null set throws NullPointerException in the loop.
     */
    private Set<DeviceModel2> toFeatureSet(Set featureFlags) {

        Set<DeviceModel2> featureSet = EnumSet.noneOf(DeviceModel2.class);

        for(Object f : featureFlags) {
            if(f instanceof DeviceModel2)
                featureSet.add((DeviceModel2)f);
        }

        return featureSet;
    }

    void setEnterpriseActive(boolean active) {
        this.enterpriseActive = active;
    }

    private String getPackageName() {
        return packageName;
    }

    private boolean isEnterpriseAdminDisabledOnWipe() {
        return isEnterpriseActive() && !agent.isAdminActive();
    }

    /**
     * pkg is matched only by prefix, and the installed check is made on this manager's own
     * packageName; a null pkg gives false.
     */
    private boolean isEnterprisePackage(String pkg) {

        boolean verified = isPackageVerified(getPackageName());

        return pkg != null && pkg.startsWith(ENTERPRISE_PACKAGE_PREFIX) && verified;
    }

    private boolean isEnterpriseActive() {
        return enterpriseActive;
    }

    /**
     * Revoking before applying makes the policy start from a clean state, and the wipe flag is
     * cleared afterward.
     */
    private void clearEnterpriseState() {

        revokeAdminPolicy();

        applyAdminPolicy();

        if(isEnterpriseActive())
            setEnterpriseActive(false);
    }

    /**
     * Does nothing when the service is not installed; in that case the flags stay unchanged until
     * onAgentWipe clears them.
     */
    private void startUninstall() {

        if(service.isServiceInstalled()) {

            uninstallPending = true;

            setEnterpriseActive(true);

            statusTracker.updateStatus(EnterpriseServiceStatus.UNINSTALL_PENDING);

            agent.deactivateAdmin();

            service.removeService();
        }
    }

    /**
     * Only acts when the service is installed; the agent admin is activated only if the device
     * admin is already active.
     */
    void onStartup() {

        LOG.debug(BEGIN_MARKER);

        if(service.isServiceInstalled()) {

            clearEnterpriseState();

            onStartService();

            if(adminManager.isAdminActive())
                agent.activateAdmin();
        }

        LOG.debug(END_MARKER);
    }

    /**
     * Protected so subclasses can change how the manager's package is checked.
     */
    protected boolean isPackageVerified(String pkg) {
        return packageFilter.isPackageInstalled(pkg);
    }

    @Subscriptions({
        @Subscription("net.quaritor.mobicontrol.admin.onEnabled"),
        @Subscription("net.quaritor.mobicontrol.admin.onDisabled")
    })
    void onAgentAdminBroadcast(Message2 evt) {

        LOG.warn("Processing {} ..", evt);

        if(service.isServiceInstalled()) {

            // True when the service reports the agent enrolled and enterpriseActive is false.
            boolean agentAndEnterpriseAdminsAreActive = service.isAgentEnrolled() && !isEnterpriseActive();

            if (agentAndEnterpriseAdminsAreActive) {
                LOG.debug("Agent is still actively enrolled!");
                handleAgentAdminEvent(evt);
            } else {
                LOG.debug("Agent no longer actively enrolled!");
                // Only disable events can lead to removal here, and only when shouldRemoveService
                // agrees.
                if (evt.isDestination("net.quaritor.mobicontrol.admin.onDisabled") && shouldRemoveService()) {
                    service.removeService();
                }
            }
        }
    }

    /**
     * Either removes the service or reactivates the agent admin, depending on shouldRemoveService.
     */
    synchronized void onAdminInactive() {

        LOG.debug(BEGIN_MARKER);

        statusTracker.updateStatus(EnterpriseServiceStatus.INSTALL_INACTIVE);

        if(shouldRemoveService()) {

            LOG.warn("Removing any installed MDM service ...");

            service.removeService();

        } else {

            agent.activateAdmin();
        }

        LOG.debug(END_MARKER);
    }

    synchronized void onAdminActive() {

        LOG.debug(BEGIN_MARKER);

        statusTracker.updateStatus(EnterpriseServiceStatus.INSTALL_ACTIVE);

        LOG.debug(END_MARKER);
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED"),
            @Subscription("Messages.Destinations.BROADCAST_PACKAGE_CHANGED"),
            @Subscription("Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED") })
    public void onPackageStatusChanged(Message2 evt) {

        // May be null; isEnterprisePackage then returns false and the event is ignored.
        String pkg = service.getPackageName(evt);

        if(isEnterprisePackage(pkg)) {

            LOG.warn("Enterprise package status changed, evt={}", evt.getDestination());

            // A changed package is handled like a new install, and an uninstall goes through the
            // removal path.
            if (evt.isDestination("net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED")
                    || evt.isDestination("Messages.Destinations.BROADCAST_PACKAGE_CHANGED"))
                onServiceInstalled();
            else
                onServiceRemoved();
        }
    }

    /**
     * startUninstall sets uninstallPending, and applyPendingFeatures then clears it, applying
     * features only if a removal was already recorded.
     */
    @Subscriptions({@Subscription("net.sotimobicontrol.POST_AGENT_WIPE")})
    public void onAgentWipe() {

        LOG.warn("Processing {} ...", "net.sotimobicontrol.POST_AGENT_WIPE");

        startUninstall();

        applyPendingFeatures();
    }
}
