package app.lockdown;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The settings of a kiosk home screen from the kiosk auth configuration, each under the kiosk
 * setting's own key, as the home screen writer stores them; a missing one stays null.
 */
public final class RecordingSession {
    @SerializedName("DisableStatusBarExpansion")
    private String disableStatusBarExpansion;

    @SerializedName("DisableSettingsChanges")
    private String disableSettingsChanges;

    @SerializedName("RevertTimeout")
    private String revertTimeout;

    @SerializedName("HideFloatingHomeButton")
    private String hideFloatingHomeButton;

    @SerializedName("ActivitySuppression")
    private String activitySuppression;

    @SerializedName("EnableSystemInformation")
    private String enableSystemInformation;

    @SerializedName("EnableNativeNotifications")
    private String enableNativeNotifications;

    @SerializedName("EnableNotificationSound")
    private String enableNotificationSound;

    @SerializedName("EnableRecentsButton")
    private String enableRecentsButton;

    @SerializedName("EnableKeyguard")
    private String enableKeyguard;

    @SerializedName("EnablePowerMenu")
    private String enablePowerMenu;

    public RecordingSession(String disableStatusBarExpansion, String disableSettingsChanges, String revertTimeout, String hideFloatingHomeButton, String activitySuppression, String enableSystemInformation, String enableNativeNotifications, String enableNotificationSound, String enableRecentsButton, String enableKeyguard, String enablePowerMenu) {
        this.disableStatusBarExpansion = disableStatusBarExpansion;
        this.disableSettingsChanges = disableSettingsChanges;
        this.revertTimeout = revertTimeout;
        this.hideFloatingHomeButton = hideFloatingHomeButton;
        this.activitySuppression = activitySuppression;
        this.enableSystemInformation = enableSystemInformation;
        this.enableNativeNotifications = enableNativeNotifications;
        this.enableNotificationSound = enableNotificationSound;
        this.enableRecentsButton = enableRecentsButton;
        this.enableKeyguard = enableKeyguard;
        this.enablePowerMenu = enablePowerMenu;
    }

    /**
     * The data class's defaults constructor: a set bit of the mask leaves that setting null.
     */
    public RecordingSession(String disableStatusBarExpansion, String disableSettingsChanges, String revertTimeout, String hideFloatingHomeButton, String activitySuppression, String enableSystemInformation, String enableNativeNotifications, String enableNotificationSound, String enableRecentsButton, String enableKeyguard, String enablePowerMenu, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : disableStatusBarExpansion, (mask & 2) != 0 ? null : disableSettingsChanges, (mask & 4) != 0 ? null : revertTimeout, (mask & 8) != 0 ? null : hideFloatingHomeButton, (mask & 16) != 0 ? null : activitySuppression, (mask & 32) != 0 ? null : enableSystemInformation, (mask & 64) != 0 ? null : enableNativeNotifications, (mask & 128) != 0 ? null : enableNotificationSound, (mask & 256) != 0 ? null : enableRecentsButton, (mask & 512) != 0 ? null : enableKeyguard, (mask & 1024) != 0 ? null : enablePowerMenu);
    }

    public String getDisableStatusBarExpansion() {
        return disableStatusBarExpansion;
    }

    public String getDisableSettingsChanges() {
        return disableSettingsChanges;
    }

    public String getRevertTimeout() {
        return revertTimeout;
    }

    public String getHideFloatingHomeButton() {
        return hideFloatingHomeButton;
    }

    public String getActivitySuppression() {
        return activitySuppression;
    }

    public String getEnableSystemInformation() {
        return enableSystemInformation;
    }

    public String getEnableNativeNotifications() {
        return enableNativeNotifications;
    }

    public String getEnableNotificationSound() {
        return enableNotificationSound;
    }

    public String getEnableRecentsButton() {
        return enableRecentsButton;
    }

    public String getEnableKeyguard() {
        return enableKeyguard;
    }

    public String getEnablePowerMenu() {
        return enablePowerMenu;
    }
}
