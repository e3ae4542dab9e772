package app.lockdown;

import com.google.gson.annotations.SerializedName;

/**
 * A user group of a kiosk sign-in directory, from the kiosk auth configuration: a signed-in user
 * of the group (matched by its reference id) gets the named home screen, and the group's login and
 * logout scripts run. The config items call the type BaseView, the handlers UserGroup.
 */
public final class UserGroupItem {
    @SerializedName("RId")
    private String rId;

    @SerializedName("HomeScreenName")
    private String homeScreenName;

    @SerializedName("LoginScript")
    private String loginScript;

    @SerializedName("LogoutScript")
    private String logoutScript;

    public String getRId() {
        return rId;
    }

    public String getHomeScreenName() {
        return homeScreenName;
    }

    public String getLoginScript() {
        return loginScript;
    }

    public String getLogoutScript() {
        return logoutScript;
    }
}
