/*
 * Backs the script-level app object. Through it, scripts list foreground activities and installed
 * packages, start, stop and install apps, clear cache or data, and deactivate device admin, and
 * each request is delegated to an injected device service. Results go back as host objects built
 * by the activity and app factories, as booleans, or as null where the device cannot answer.
 * Validation failures and service errors become typed script errors that carry status codes from
 * the exposed enums. The constructor hands this object to the helper and the factories as their
 * parent scope before they build anything.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Provider;

import app.util2.ApplicationInfoAccessor;

import java.util.List;
import java.util.Map;

import jscallback.FunctionWrapper;

import net.quaritor.mobicontrol.admin.DisableDeviceAdminManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.appcontrol.ApplicationStopManager;
import net.quaritor.mobicontrol.appcontrol.ClearAppCacheManager;
import net.quaritor.mobicontrol.appcontrol.ForegroundComponent;
import net.quaritor.mobicontrol.appcontrol.InstalledApplicationsList;
import net.quaritor.mobicontrol.appcontrol.IntentLauncher;
import net.quaritor.mobicontrol.appcontrol.IntentLauncherException;
import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;
import net.quaritor.mobicontrol.appcontrol.UnsupportedWipeDataException;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.EnumClassHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptClass;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptProperty;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.NativeArrayHostObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({
        "unused",
        "UnusedParameters",
        "UnusedDeclaration",
        "NonBooleanMethodNameMayNotStartWithQuestion"
})
public class ApplicationHostObject extends BaseInjectableHostObject {
    public static final String JAVASCRIPT_CLASS_NAME = "app";

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationHostObject.class);

    // start treats an activity name equal to this string as absent; the comparison is exact and
    // case-sensitive.
    private static final String UNDEFINED_ACTIVITY = "undefined";

    // Lowercase prefix that marks the packages deactivateAdmin refuses to act on.
    private static final String PACKAGE_NAME_PREFIX = "net.quaritor.mobicontrol";

    private static final String SINGLE_INVERTED_COMMA = "'";

    private final ForegroundComponent foregroundComponent;
    private final IntentLauncher intentLauncher;
    private final ApplicationInstallationService applicationInstallationService;
    private final ApplicationHostObjectInstallationHelper applicationHostObjectInstallationHelper;
    private final ApplicationStopManager applicationStopManager;
    private final ActivityHostObjectFactory activityHostObjectFactory;
    private final AppHostObjectFactory appHostObjectFactory;
    private final ApplicationManager applicationManager;
    private final ClearAppCacheManager clearAppCacheManager;
    private final InstalledApplicationsList installedApplicationsList;
    private final ApplicationInfoAccessor applicationInfoAccessor;
    private final DisableDeviceAdminManager disableDeviceAdminManager;

    // These prototype objects for the App class and the three error classes are made visible to
    // scripts as JavaScript classes.
    @JavaScriptClass
    public AppPrototypeHostObject app;

    @JavaScriptClass
    public AppErrorPrototypeHostObject appErrorClass;

    @JavaScriptClass
    public AppClearDataErrorPrototypeHostObject appClearDataErrorClass;

    @JavaScriptClass
    public AppAdminDeactivationErrorPrototypeHostObject adminDeactivationErrorClass;

    // Each status-code enum is exposed to scripts under the quoted property name, so scripts can
    // read its constants.
    @JavaScriptProperty("InstallationStatusCode")
    public EnumClassHostObject<ApplicationInstallationStatusCode> installationStatusCode = new EnumClassHostObject<>(ApplicationInstallationStatusCode.class);

    @JavaScriptProperty("AppStatusCode")
    public EnumClassHostObject<AppStatusCode> appStatusCode = new EnumClassHostObject<>(AppStatusCode.class);

    @JavaScriptProperty("ClearDataStatusCode")
    public EnumClassHostObject<ClearDataStatusCode> clearDataStatusCode = new EnumClassHostObject<>(ClearDataStatusCode.class);

    @JavaScriptProperty("AdminDeactivationStatusCode")
    public EnumClassHostObject<AdminDeactivationStatusCode> adminDeactivationStatusCode = new EnumClassHostObject<>(AdminDeactivationStatusCode.class);

    @Inject
    public ApplicationHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjectsProvider,
                                 final ForegroundComponent foregroundComponent,
                                 final IntentLauncher intentLauncher,
                                 final ApplicationStopManager applicationStopManager,
                                 final ApplicationInstallationService applicationInstallationService,
                                 final ApplicationHostObjectInstallationHelper applicationHostObjectInstallationHelper,
                                 final ActivityHostObjectFactory activityHostObjectFactory,
                                 final AppHostObjectFactory appHostObjectFactory,
                                 final ApplicationManager applicationManager,
                                 final ClearAppCacheManager clearAppCacheManager,
                                 final InstalledApplicationsList installedApplicationsList,
                                 final ApplicationInfoAccessor applicationInfoAccessor,
                                 final DisableDeviceAdminManager disableDeviceAdminManager) {
        super(JAVASCRIPT_CLASS_NAME, hostObjectsProvider);

        this.foregroundComponent = foregroundComponent;
        this.intentLauncher = intentLauncher;
        this.applicationStopManager = applicationStopManager;
        this.applicationInstallationService = applicationInstallationService;
        this.applicationHostObjectInstallationHelper = applicationHostObjectInstallationHelper;
        this.activityHostObjectFactory = activityHostObjectFactory;
        this.appHostObjectFactory = appHostObjectFactory;
        this.applicationManager = applicationManager;
        this.clearAppCacheManager = clearAppCacheManager;
        this.installedApplicationsList = installedApplicationsList;
        this.applicationInfoAccessor = applicationInfoAccessor;
        this.disableDeviceAdminManager = disableDeviceAdminManager;

        // Gives this object to the helper and both factories as their parent scope, so the host
        // objects they create are attached to this object's scope. This has to happen before any
        // script call reaches install, foregroundActivities or installedApps.
        applicationHostObjectInstallationHelper.setParentScope(this);
        activityHostObjectFactory.setParentScope(this);
        appHostObjectFactory.setParentScope(this);
    }

    @JavaScriptGetter("foregroundActivities")
    public NativeArrayHostObject<ActivityHostObject> getForegroundComponent() {
        // Returns null rather than an empty array when the device cannot report foreground
        // activities, so a script can tell "unsupported" apart from "none".
        if (!foregroundComponent.canGetForegroundActivities()) {
            return null;
        }

        // The transform is lazy: toArray below drives it, creating one Activity host object per
        // component in the order the device returned them.
        Iterable<ActivityHostObject> activityHostObjects = Iterables.transform(foregroundComponent.getForegroundActivities(),
                activityHostObjectFactory::createActivityHostObject);
        ActivityHostObject[] activityHostObjectsArray = Iterables.toArray(activityHostObjects, ActivityHostObject.class);

        return createNativeArray(activityHostObjectsArray);
    }

    @JavaScriptGetter("installedApps")
    public NativeArrayHostObject<AppHostObject> getInstalledApps() {
        List<String> appNames;
        try {
            // When listing is unsupported, the script gets null rather than an empty array, and
            // the exception is only logged at debug level.
            appNames = installedApplicationsList.getAppPackageNameList();
        } catch (UnsupportedOperationException e) {
            LOGGER.debug("List of installed apps cannot be obtained.", e);
            return null;
        }

        // Lists.transform gives a lazy view, so createApp runs once per package name when toArray
        // copies it; for example, three names give a three-element array of App objects.
        Iterable<AppHostObject> appHostObjects = Lists.transform(appNames, appHostObjectFactory::createApp);
        AppHostObject[] appsArray = Iterables.toArray(appHostObjects, AppHostObject.class);

        return createNativeArray(appsArray);
    }

    @JavaScriptFunction(minimumArguments = 1)
    public boolean install(
            final String apkName,
            final FunctionWrapper callbackWrapper,
            final int requestCode) {
        // The helper handles installation entirely, including the callback and request code, and
        // its boolean is returned unchanged.
        return applicationHostObjectInstallationHelper.install(apkName, callbackWrapper, requestCode);
    }

    @JavaScriptFunction(minimumArguments = 1)
    public boolean start(final String packageName, final String activityName) {
        // Builds the launch string from the package and appends "/activity" unless the activity is
        // the literal "undefined". For example, ("com.example", "Main") gives "com.example/Main",
        // and ("com.example", "undefined") gives "com.example".
        String commandString = packageName;

        if (!UNDEFINED_ACTIVITY.equals(activityName)) {
            commandString += "/" + activityName;
        }

        try {
            intentLauncher.startActivity(commandString);
            return true;
        } catch (IntentLauncherException e) {
            // A launch failure reaches the script only as false; the exception is logged at debug
            // level and not rethrown.
            LOGGER.debug("Failed to start app with string {}", commandString, e);
            return false;
        }
    }

    @JavaScriptFunction(minimumArguments = 1)
    public boolean stop(final String appPackage) {
        try {
            // Short-circuit order matters here: stopApplication is attempted only for an installed
            // package, and a failed installation lookup falls through to false.
            return applicationInstallationService.isApplicationInstalled(appPackage)
                    && applicationStopManager.stopApplication(appPackage);
        } catch (ApplicationServiceException e) {
            LOGGER.debug("Unable to determine application installation state ", e);
        }
        return false;
    }

    @JavaScriptFunction(minimumArguments = 1)
    public boolean deactivateAdmin(final String appPackage) {
        // The checks run in a fixed order, with the installation check before the package prefix
        // test. An uninstalled package with the protected prefix therefore gets NOT_INSTALLED
        // rather than NOT_PERMITTED.
        if (!isAppInstalled(appPackage)) {
            throwNotInstalledAdminDeactivationError(appPackage);
        }

        // Packages under the prefix are refused with NOT_PERMITTED before the admin manager is
        // asked.
        if (isMobiControlPackage(appPackage)) {
            throwNotPermittedAdminDeactivationError(appPackage);
        }

        try {
            // The manager's boolean becomes the script's result. A device that cannot deactivate
            // admins signals this with UnsupportedOperationException, which is mapped to
            // NOT_SUPPORTED.
            return disableDeviceAdminManager.deactivateAdmin(appPackage);
        } catch (UnsupportedOperationException e) {
            throwUnsupportedAdminDeactivationError();
        }

        return false;
    }

    @JavaScriptFunction(minimumArguments = 1)
    public void clearCache(final String packageName) {
        // isAppInstalled treats a failed lookup as not installed, so a service error here also
        // shows up as NOT_INSTALLED.
        if (!isAppInstalled(packageName)) {
            throwNotInstalledClearDataError(packageName);
        }

        try {
            // Cache clearing reuses the clear-data status codes. An unsupported device maps to
            // NOT_SUPPORTED with a cache-specific message, and any other manager failure maps to
            // UNKNOWN.
            clearAppCacheManager.clearAppCache(packageName);
        } catch (UnsupportedWipeDataException e) {
            throwUnsupportedClearCacheError();
        } catch (ManagerGenericException e) {
            throwUnknownClearDataError();
        }
    }

    @JavaScriptFunction(minimumArguments = 1)
    public void clearData(final String packageName) {
        if (!isAppInstalled(packageName)) {
            throwNotInstalledClearDataError(packageName);
        }

        // The app's own package may not be wiped. The comparison is exact, so only an identical
        // package string is refused.
        final String ownPackageName = applicationInfoAccessor.getPackageName();
        if (packageName.equals(ownPackageName)) {
            throwNotPermittedClearDataError(ownPackageName);
        }

        try {
            // There are three ways to fail: a false return and a ManagerGenericException both
            // become UNKNOWN, while UnsupportedWipeDataException becomes NOT_SUPPORTED.
            boolean isSuccess = applicationManager.wipeApplicationData(packageName);

            if (!isSuccess) {
                throwUnknownClearDataError();
            }
        } catch (UnsupportedWipeDataException e) {
            throwUnsupportedClearDataError();
        } catch (ManagerGenericException e) {
            throwUnknownClearDataError();
        }
    }

    @JavaScriptFunction(minimumArguments = 1)
    public AppHostObject getInstalledApp(final String packageName) {
        if (!isAppInstalled(packageName)) {
            // A missing package raises the general App error with NOT_INSTALLED, not a clear-data
            // error; otherwise the factory builds the App object from the package name.
            throwNotInstalledError(packageName);
        }

        return appHostObjectFactory.createApp(packageName);
    }

    private void throwNotInstalledError(final String packageName) {
        // For "com.example" the message reads: App 'com.example' is not installed.
        final String errorMessage = "App " + SINGLE_INVERTED_COMMA + packageName + SINGLE_INVERTED_COMMA + " is not installed.";
        throwAppError(AppStatusCode.NOT_INSTALLED, errorMessage);
    }

    private void throwUnsupportedClearDataError() {
        throwClearDataError(ClearDataStatusCode.NOT_SUPPORTED, "Clearing app data is not supported.");
    }

    private void throwNotPermittedClearDataError(final String ownPackageName) {
        throwClearDataError(ClearDataStatusCode.NOT_PERMITTED, "Cannot clear data for this app: " + ownPackageName);
    }

    private void throwUnsupportedClearCacheError() {
        throwClearDataError(ClearDataStatusCode.NOT_SUPPORTED, "Clearing app cache is not supported.");
    }

    private void throwAppError(final AppStatusCode errorCode, final String errorMessage) {
        // Every error path ends in throwMobiControlError with a status code, a message, this
        // object, and the constructor of the error host object to create. The constructor
        // reference decides which script error class the script sees.
        throwMobiControlError(errorCode, errorMessage, this, AppErrorHostObject::new);
    }

    private void throwNotInstalledAdminDeactivationError(final String appPackage) {
        // The text matches the other not-installed messages, but here the closing quote is written
        // inline instead of through the constant.
        String errorMessage = "App " + SINGLE_INVERTED_COMMA + appPackage + "' is not installed.";
        throwAdminDeactivationError(AdminDeactivationStatusCode.NOT_INSTALLED, errorMessage);
    }

    private void throwNotPermittedAdminDeactivationError(final String appPackage) {
        // Has the same effect as going through throwAdminDeactivationError, with the same status
        // enum and error class.
        throwMobiControlError(AdminDeactivationStatusCode.NOT_PERMITTED, "Cannot deactivate admin for this app: " + appPackage, this, AppAdminDeactivationErrorHostObject::new);
    }

    private void throwUnsupportedAdminDeactivationError() {
        throwAdminDeactivationError(AdminDeactivationStatusCode.NOT_SUPPORTED, "App deactivation not supported.");
    }

    private void throwClearDataError(final ClearDataStatusCode errorCode, final String errorMessage) {
        throwMobiControlError(errorCode, errorMessage, this, AppClearDataErrorHostObject::new);
    }

    private void throwAdminDeactivationError(final AdminDeactivationStatusCode errorCode, final String errorMessage) {
        throwMobiControlError(errorCode, errorMessage, this, AppAdminDeactivationErrorHostObject::new);
    }

    private void throwNotInstalledClearDataError(final String packageName) {
        final String errorMessage = "App " + SINGLE_INVERTED_COMMA + packageName + SINGLE_INVERTED_COMMA + " is not installed.";
        throwClearDataError(ClearDataStatusCode.NOT_INSTALLED, errorMessage);
    }

    private void throwUnknownClearDataError() {
        // Fallback for failures the managers do not classify, including a wipe that reports false.
        throwMobiControlError(ClearDataStatusCode.UNKNOWN, "An unknown error occurred.", this, AppClearDataErrorHostObject::new);
    }

    private boolean isAppInstalled(final String appPackage) {
        // Starts as false so that an ApplicationServiceException leaves the answer as "not
        // installed"; callers therefore cannot tell a missing package from a failed lookup.
        boolean isAppInstalled = false;
        try {
            isAppInstalled = applicationInstallationService.isApplicationInstalled(appPackage);
        } catch (ApplicationServiceException e) {
            LOGGER.debug("Unable to determine application installation state ", e);
        }

        return isAppInstalled;
    }

    // Lowercased before the prefix test. "NET.SOTI.MobiControl.x" and "net.quaritor.mobicontrolx" both
    // match, while "com.soti.x" does not.
    private boolean isMobiControlPackage(final String packageName) {
        // An uppercase name such as "NET.QUARITOR.MOBICONTROL.AGENT" lowercases to a matching
        // string, so differences in case do not change the outcome of the NOT_PERMITTED check in
        // deactivateAdmin.
        return packageName.toLowerCase().startsWith(PACKAGE_NAME_PREFIX);
    }
}
