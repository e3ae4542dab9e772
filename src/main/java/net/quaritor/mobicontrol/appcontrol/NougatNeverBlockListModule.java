/*
 * For Android N and later, extends the base OS never-block list under the same module id. It adds
 * one package name and one activity component of that package after the parent's entries.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import java.util.Set;

import app.modules.ModuleId;
import app.modules.VersionRange;

@VersionRange(min = Build.VERSION_CODES.N)
@ModuleId("app-control-os-never-block-list")
public class NougatNeverBlockListModule extends OsNeverBlockListModule {
    @Override
    protected void configureOsNeverBlockList(Set<String> result) {
        super.configureOsNeverBlockList(result);
        result.add("com.android.chrome");
        result.add("com.android.chrome/org.chromium.chrome.browser.ChromeTabbedActivity");
    }

}
