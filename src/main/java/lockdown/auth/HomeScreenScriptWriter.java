package lockdown.auth;

import app.lockdown.EnrollmentContext;
import app.lockdown.HomeScreenItem;
import app.lockdown.RecordingSession;
import app.script.ScriptResult;
import app.script.ScriptService;

import java.util.ArrayList;
import java.util.Iterator;

import javax.inject.Inject;

import net.quaritor.mobicontrol.lockdown.LockdownMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies {@link HomeScreenItem} configuration to the device
 * by executing scripts that write the home screen setup into the kiosk profile.
 */
public final class HomeScreenScriptWriter {

    public static final Companion COMPANION = new Companion();

    /**
     * Instantiates the writer with the {@link ScriptService} used to run
     * scripts.
     */
    @Inject
    public HomeScreenScriptWriter(ScriptService scriptExecutor) {
        this.scriptExecutor = scriptExecutor;
    }

    /**
     * Emits the initial kiosk profile header directive for the configured mode.
     */
    private void beginSection() {
        // Emits the command with the section name only, without a key or value.
        execute2(scriptCommand + separator + profileSectionName);
    }

    /**
     * Creates a script line for a single key/value pair, wrapping the value in
     * quotes when it contains whitespace to avoid splitting inside the script engine.
     */
    private String buildCommand(String key, String value) {
        // A value containing a space is wrapped in quotes so the script keeps it as one argument;
        // keys are never quoted. Example: key MnuNm0 with value "My App" gives:
        // writeprivateprofstring <section> MnuNm0 "My App".
        String formattedValue = value.contains(separator) ? "\"" + value + "\"" : value;
        return scriptCommand + separator + profileSectionName + separator + key + separator + formattedValue;
    }

    /**
     * Writes hidden menu items to the kiosk profile, converting their one-based
     * positions to zero-based indexes.
     */
    private void writeHiddenItems(ArrayList<EnrollmentContext> hiddenMenuItemList) {
        // HdnNum is the full list size, which includes entries skipped below for a null position.
        execute2(buildCommand("HdnNum", String.valueOf(hiddenMenuItemList.size())));

        Iterator<EnrollmentContext> it = hiddenMenuItemList.iterator();
        while (it.hasNext()) {
            EnrollmentContext enrollmentContext = it.next();
            String position = enrollmentContext.getPosition();
            // An entry without a position is skipped entirely, because no index can be derived for
            // it.
            if (position == null) continue;

            // Position "1" becomes index "0". A non-numeric position makes parseInt throw
            // NumberFormatException, which stops every remaining write.
            String indexString = String.valueOf(Integer.parseInt(position) - 1);

            String priority = enrollmentContext.getPriority();
            if (priority != null)
                execute2(buildCommand("HdnPr" + indexString, priority));

            String name = enrollmentContext.getName();
            if (name != null)
                execute2(buildCommand("HdnNm" + indexString, name));
        }
    }

    /**
     * Persists the full {@link HomeScreenItem} payload across the various kiosk profile
     * keys.
     */
    private void writeHomeScreenItem(HomeScreenItem homeScreenItem) {
        // Keys are written in this order: settings, visible menu, hidden menu, template, id, and
        // Enabled last.
        writeSettings(homeScreenItem.getSettings());
        writeMenuItems(homeScreenItem.getMenuItems());
        writeHiddenItems(homeScreenItem.getHiddenMenuItems());
        execute2(buildCommand("TemplateName", String.valueOf(homeScreenItem.getTemplateName())));
        execute2(buildCommand("HomeScreenId", String.valueOf(homeScreenItem.getHomeScreenId())));
        execute2(buildCommand("Enabled ", "1"));
    }

    /**
     * Iterates the supplied menu list, emitting the entry data under zero-based
     * indexes derived from the one-based positions.
     */
    private void writeMenuItems(ArrayList<EnrollmentContext> menuItemList) {
        // MnuNum follows the same counting rule: it is the list size, not the number of entries
        // actually written.
        execute2(buildCommand("MnuNum", String.valueOf(menuItemList.size())));

        Iterator<EnrollmentContext> it = menuItemList.iterator();
        while (it.hasNext()) {
            EnrollmentContext enrollmentContext = it.next();
            String position = enrollmentContext.getPosition();
            if (position == null) continue;

            // Every non-null field of an entry uses the same index suffix. For example, position
            // "3" gives MnuPr2, MnuNm2, MnuImg2 and so on.
            String indexString = String.valueOf(Integer.parseInt(position) - 1);

            String priority = enrollmentContext.getPriority();
            if (priority != null)
                execute2(buildCommand("MnuPr" + indexString, priority));

            String name = enrollmentContext.getName();
            if (name != null)
                execute2(buildCommand("MnuNm" + indexString, name));

            String imageName = enrollmentContext.getImageName();
            if (imageName != null)
                execute2(buildCommand("MnuImg" + indexString, imageName));

            String flag = enrollmentContext.getFlag();
            if (flag != null)
                execute2(buildCommand("MnuFlag" + indexString, flag));

            String useAppIcon = enrollmentContext.getUseAppIcon();
            if (useAppIcon != null)
                execute2(buildCommand("MnuUseAppIcon" + indexString, useAppIcon));

            String singleApp = enrollmentContext.getSingleApp();
            if (singleApp != null)
                execute2(buildCommand("MnuSingleApp" + indexString, singleApp));
        }
    }

    /**
     * Transforms the values in {@link RecordingSession} into their corresponding
     * script key/value pairs. Only non-null values included.
     */
    private void writeSettings(RecordingSession settings) {
        // No command is issued for a null setting, so only the settings that are present produce
        // writes.
        String statusBarExpansion = settings.getDisableStatusBarExpansion();
        if (statusBarExpansion != null)
            execute2(buildCommand("DisableStatusBarExpansion", statusBarExpansion));

        String setDisableSettingsChanges = settings.getDisableSettingsChanges();
        if (setDisableSettingsChanges != null)
            execute2(buildCommand("DisableSettingsChanges", setDisableSettingsChanges));

        String revertTimeout = settings.getRevertTimeout();
        if (revertTimeout != null)
            execute2(buildCommand("RevertTimeout", revertTimeout));

        String hideFloatingHomeButton = settings.getHideFloatingHomeButton();
        if (hideFloatingHomeButton != null)
            execute2(buildCommand("HideFloatingHomeButton", hideFloatingHomeButton));

        String setActivitySuppression = settings.getActivitySuppression();
        if (setActivitySuppression != null)
            execute2(buildCommand("ActivitySuppression", setActivitySuppression));

        String setEnableSystemInformation = settings.getEnableSystemInformation();
        if (setEnableSystemInformation != null)
            execute2(buildCommand("EnableSystemInformation", setEnableSystemInformation));

        String setEnableNativeNotifications = settings.getEnableNativeNotifications();
        if (setEnableNativeNotifications != null)
            execute2(buildCommand("EnableNativeNotifications", setEnableNativeNotifications));

        String enableNotificationSound = settings.getEnableNotificationSound();
        if (enableNotificationSound != null)
            execute2(buildCommand("EnableNotificationSound", enableNotificationSound));

        String setEnableRecentsButton = settings.getEnableRecentsButton();
        if (setEnableRecentsButton != null)
            execute2(buildCommand("EnableRecentsButton", setEnableRecentsButton));

        String setEnableKeyguard = settings.getEnableKeyguard();
        if (setEnableKeyguard != null)
            execute2(buildCommand("EnableKeyguard", setEnableKeyguard));

        String setEnablePowerMenu = settings.getEnablePowerMenu();
        if (setEnablePowerMenu != null)
            execute2(buildCommand("EnablePowerMenu", setEnablePowerMenu));
    }

    /**
     * Executes a script command and logs a debug message with the execution result.
     */
    private void execute2(String command) {
        // A failed command is only logged. Later commands still run, and nothing is reported to
        // the caller.
        ScriptResult scriptResult = scriptExecutor.execute(command);
        logger.debug("scriptResult: {}", scriptResult.isSuccessful());
    }

    /**
     * End-to-end convenience method that fan-outs the entire home screen payload
     * into separate profile writes.
     */
    public void apply(HomeScreenItem homeScreenItem) {
        // The section header is emitted before any key is written.
        beginSection();
        writeHomeScreenItem(homeScreenItem);
    }

    /**
     * Writes the provided login script name to the kiosk profile.
     */
    public void setLoginScript(String loginScriptName) {
        // The name is quoted when it contains a space, like any other value.
        execute2(buildCommand("LoginScriptName", loginScriptName));
    }

    /**
     * Mirrors {@link #setLoginScript(String)} for the logout workflow.
     */
    public void setLogoutScript(String logoutScriptName) {
        execute2(buildCommand("LogoutScriptName", logoutScriptName));
    }

    private final ScriptService scriptExecutor;

    private static final String scriptCommand = "writeprivateprofstring";
    private static final String separator = " ";

    /**
     * Every key goes to the post-authentication kiosk section, resolved once when the class loads.
     */
    private static final String profileSectionName = LockdownMode.KIOSK_POST_AUTH.getProfileSectionName();

    private static final Logger logger = LoggerFactory.getLogger(HomeScreenScriptWriter.class);

    public static final class Companion {
        private Companion() {
        }
    }
}
