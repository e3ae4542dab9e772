/*
 * Guice module that binds a named set of default system apps to whitelist, plus the system app
 * manager and its startup handler. configure fills the set once through addDefaultWhitelist, and
 * subclasses override that method to add packages. The set instance is then bound as is.
 */
package garvanix;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.name.Names;

import java.util.LinkedHashSet;
import java.util.Set;

import app.modules.ActionLaunchModule;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;
import app.policy.Vendor2;

import afw.provisioning.SystemAppsManager;
import afw.provisioning.SystemAppsStartupHandler;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("default-whitelist-system-apps")
public class DefaultWhitelistModule extends ActionLaunchModule {

    /**
     * Adds the four Chrome packages; an override must call super to keep them.
     */
    public void addDefaultWhitelist(Set<String> whitelistSystemApps) {
        whitelistSystemApps.addAll(ChromePackages.INSTANCE.getPackages());
    }

    @Override
    protected void configure() {
        // A LinkedHashSet keeps insertion order and ignores a name that an override adds twice.
        Set<String> packageList= new LinkedHashSet<>();
        addDefaultWhitelist(packageList);
        // WhitelistTypeLiteral supplies the Set<String> key, and injection points must use the
        // same name qualifier to receive this set.
        bind(new WhitelistTypeLiteral())
                .annotatedWith(Names.named("default whitelisted system apps"))
                .toInstance(packageList);

        bind(SystemAppsManager.class).in(Singleton.class);
        bind(SystemAppsStartupHandler.class).in(Singleton.class);
    }
}
