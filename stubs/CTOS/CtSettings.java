// Stand-in for the settings API of Castles' CTOS SDK, which only Castles payment terminals carry: the default app is kept in memory, other settings are taken without effect.
package CTOS;

public class CtSettings {
    private String defaultApp = "";

    public synchronized String getDefaultApp() {
        return defaultApp;
    }

    public synchronized void setDefaultApp(String packageName) {
        defaultApp = packageName;
    }

    public boolean setStatusBar(boolean enable) {
        return true;
    }

    public boolean setFactoryPassword(String oldPassword, String newPassword) {
        return true;
    }

    public boolean setLoginPassword(String oldPassword1, String oldPassword2, String newPassword1,
                                    String newPassword2) {
        return true;
    }

    public boolean setUserPassword(String oldPassword, String newPassword) {
        return true;
    }

    public boolean setNTPSetting(String server, String port, boolean autoUpdate, int interval) {
        return true;
    }
}
