/*
 * Writes an app list into an XML command as two arguments: one holds the comma-joined names and
 * the other is set to an empty string, so both keys are always written.
 */
package app.settings2;

import app.text.Joiner2;

import java.util.List;

import app.vpn.VpnAuthSettings;
import app.vpn.XmlCommandBuilder;

public class AppListWriter {

    private static final String ALLOWED_APPS_KEY = "allowedApps";
    private static final String DISALLOWED_APPS_KEY = "disallowedApps";

    public void writeAppLists(List<String> appLists, XmlCommandBuilder xmlCommandBuilder, VpnAuthSettings authSettings) {
        String accepted = ALLOWED_APPS_KEY;
        String excepted = DISALLOWED_APPS_KEY;

        // With split tunnelling the keys swap, so ["a","b"] gives disallowedApps="a,b" and
        // allowedApps="".
        if (authSettings.isSplitTunnel()) {
            accepted = DISALLOWED_APPS_KEY;
            excepted = ALLOWED_APPS_KEY;
        }

        xmlCommandBuilder.addArgument(accepted, Joiner2.on(",").join(appLists));
        xmlCommandBuilder.addArgument(excepted, "");
    }
}
