// Stand-in for an app state record of LG's MDM SDK, which only LG devices carry.
package com.lge.mdm.config;

public class LGMDMApplicationState {
    private String packageName;
    private int enable;
    private int allowInstallation;
    private int allowUninstallation;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getAllowInstallation() {
        return allowInstallation;
    }

    public void setAllowInstallation(int allowInstallation) {
        this.allowInstallation = allowInstallation;
    }

    public int getAllowUninstallation() {
        return allowUninstallation;
    }

    public void setAllowUninstallation(int allowUninstallation) {
        this.allowUninstallation = allowUninstallation;
    }
}
