package net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.DynamicHostObjectFactory;

/**
 * Builds the script's App objects from the installed package's name and version.
 */
public class AppHostObjectFactory extends DynamicHostObjectFactory {
    private final PackageManagerHelper packageManagerHelper;

    @Inject
    public AppHostObjectFactory(final PackageManagerHelper packageManagerHelper) {
        this.packageManagerHelper = packageManagerHelper;
    }

    public AppHostObject createApp(final String packageName) {
        final AppHostObject hostObject = new AppHostObject(packageManagerHelper.getPackageInfo(packageName));
        initJavaScriptApi(hostObject);
        return hostObject;
    }
}
