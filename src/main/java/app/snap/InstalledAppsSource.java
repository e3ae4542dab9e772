/*
 * Supplies one formatted description string per installed app.
 */
package app.snap;

import java.util.List;

public interface InstalledAppsSource {
    List<String> getInstalledApplicationsInfo();
}
