/*
 * Brings the kiosk layout back when the agent's own UI becomes active during kiosk lockdown.
 * onLockdownMessage records whether the last lockdown message was a start. onAgentActive uses that
 * flag: if the kiosk is active, the agent package is not a menu item of the current profile and
 * admin mode is off, it stops the package lockdown manager. Because the flag lives in the
 * instance, one shared instance must receive both subscriptions.
 */
package lockdown;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.lockdown.LockdownHtmlProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.agent.QualifierAnnotation;
import app.lockdown.ProfileSwitchException;
import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import lockdown.menu.MenuItem2;
import kotlin.text.StringsKt;

@Subscriber
public final class KioskLayoutSwitcher {

    public static final Companion Companion = new Companion();

    private static final Logger LOG = LoggerFactory.getLogger(KioskLayoutSwitcher.class);

    private final AdminModeManager adminModeManager;

    private final LockdownHtmlProvider lockdownTemplateService;

    private final PackageLockdownManager lockdownManager;

    private final String agentPackageName;
    /**
     * Starts false, so agent activity before any lockdown message is ignored.
     */
    private boolean kioskActive;

    @Inject
    public KioskLayoutSwitcher(
            AdminModeManager adminModeManager,
            LockdownHtmlProvider lockdownTemplateService,
            PackageLockdownManager lockdownManager,
            @QualifierAnnotation String agentPackageName) {
        this.adminModeManager = adminModeManager;
        this.lockdownTemplateService = lockdownTemplateService;
        this.lockdownManager = lockdownManager;
        this.agentPackageName = agentPackageName;
    }

    /**
     * Returns true when there is no profile, which makes onAgentActive leave the agent UI alone.
     * An empty menu returns false.
     */
    private boolean isAgentInMenu() {
        KioskProfile profile = lockdownTemplateService.getProfile();
        if (profile == null) {
            LOG.debug("Current profile is NULL. Skip kiosk launch.");
            return true;
        }
        List<MenuItem2> menuItemsList = profile.getMenuItems();
        if (menuItemsList.isEmpty()) {
            return false;
        }
        for (MenuItem2 item : menuItemsList) {
            String itemPackageName = item.getPackageName();
            // The comparison ignores case: "Com.Example.Agent" matches "com.example.agent".
            if (StringsKt.equals(itemPackageName, agentPackageName, true)) {
                return true;
            }
        }
        return false;
    }

    @Subscriptions(@Subscription("net.sotimobicontrol.ui.AGENT_ACTIVE"))
    public final void onAgentActive() throws ProfileSwitchException {
        if (!this.kioskActive) {
            return;
        }
        if (!isAgentInMenu() && !this.adminModeManager.isAdminMode()) {
            LOG.debug("Agent is not listed as a menu item and Kiosk is enabled. Force agent back to kiosk layout");
            // Calling stop on the lockdown manager is what returns the screen to the kiosk layout
            // here.
            this.lockdownManager.stop();
        } else {
            LOG.debug("Do not switch to Kiosk layout, agent UI can be displayed");
        }
    }

    @Subscriptions({
            @Subscription(action = "start", value = "net.quaritor.mobicontrol.lockdown"),
            @Subscription(action = "finish", value = "net.quaritor.mobicontrol.lockdown"),
            @Subscription(action = "stop_restriction", value = "net.quaritor.mobicontrol.lockdown"),
    })
    public final void onLockdownMessage(Message2 message) {
        String action = message.getAction();
        // "finish" and "stop_restriction" both set the flag to false; only "start" sets it true.
        this.kioskActive = "start".equals(action);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
