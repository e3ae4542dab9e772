package app.browser2;

import android.content.RestrictionEntry;
import android.content.RestrictionsManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.start.AndroidRestrictionsManagerShadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Chrome's managed configuration as its manifest declares it (three of its keys, with their
 * types). Android reads these from the installed Chrome package's restrictions XML; the Robolectric
 * device has no Chrome.
 */
@Implements(RestrictionsManager.class)
public class ChromeManifestRestrictionsShadow extends AndroidRestrictionsManagerShadow {
    @Implementation
    protected List<RestrictionEntry> getManifestRestrictions(String packageName) {
        if (!"com.android.chrome".equals(packageName)) {
            return Collections.emptyList();
        }
        return Arrays.asList(
                new RestrictionEntry("PasswordManagerEnabled", true),
                new RestrictionEntry("HomepageLocation", ""),
                new RestrictionEntry("DefaultJavaScriptSetting", 1));
    }
}
