/*
 * Script entry point for package installation, registered as "packages". It publishes the
 * installation status codes and the termination modes as enum properties. install first checks
 * whether the current script scope allows package installation. It then hands the package name,
 * callback and timeout to the injected PackagesHostObjectInstallationHelper, which does the
 * verification, installation and callback scheduling.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.packages;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import jscallback.FunctionWrapper;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.EnumClassHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a way to programmatically install packages from JavaScript.
 */
public class PackagesHostObject extends BaseInjectableHostObject {

    public static final String JAVASCRIPT_CLASS_NAME = "packages";

    private static final Logger LOGGER = LoggerFactory.getLogger(PackagesHostObject.class);

    @JavaScriptProperty("InstallationStatusCode") public EnumClassHostObject<PackageInstallationStatusCode> installationStatusCode = new EnumClassHostObject<>(PackageInstallationStatusCode.class);

    @JavaScriptProperty("Termination") public EnumClassHostObject<PackageTerminationMode> terminationMode = new EnumClassHostObject<>(PackageTerminationMode.class);

    private final PackagesHostObjectInstallationHelper packagesHostObjectInstallationHelper;

    @Inject
    public PackagesHostObject(
            @HostObjects final Map<String, Provider<BaseInjectableHostObject>> targetRegistry,
            final PackagesHostObjectInstallationHelper packagesHostObjectInstallationHelper
    ) {
        super(JAVASCRIPT_CLASS_NAME, targetRegistry);
        this.packagesHostObjectInstallationHelper = packagesHostObjectInstallationHelper;
        // Done in the constructor, so the helper has this object as its parent scope before any
        // script can call install.
        packagesHostObjectInstallationHelper.setParentScope(this);
    }

    /**
     * Only the package name is required; the helper treats a null callback as none and a timeout
     * of zero or less as its ten-minute default.
     */
    @JavaScriptFunction(minimumArguments = 1)
    public boolean install(final String packageName, final FunctionWrapper callback, final int timeout) {
        // When installation is disabled, the call returns false at once: no callback is registered
        // and the helper is never reached.
        if (!getJavaScriptScope().isPackageInstallEnabled()) {
            LOGGER.debug("package install is disabled in the current scope");
            return false;
        } else {
            return packagesHostObjectInstallationHelper.install(packageName, callback, timeout);
        }
    }

}
