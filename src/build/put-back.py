#!/usr/bin/env python3
"""Puts back, word for word, the lines of the start's lists that name a class once it is in the build.

The start needs some files before the parts that they name: the module registry
(ModuleRegistryFactory, ModuleRegistrar) and the injector providers' lists of modules. Their lines
that name a class still out of the build are taken out; this puts them back.

  python3 src/build/put-back.py            put back every taken-out line (and import) whose
                                           classes are all in the build (src/main/java, stubs)
  python3 src/build/put-back.py CLASS...   the same, for the lines naming these classes only
                                           (fully qualified names)
  python3 src/build/put-back.py --list     print each list's taken-out lines
  python3 src/build/put-back.py --missing  print the taken-out lines that can be put back now

A list's full text is its first-commit file with the mends that the start made to it (below); its
lines are compared with the file in src/main/java, so lines that the parts add stay as they are.
"""
import collections, difflib, os, re, subprocess, sys

TOP = subprocess.run(['git', 'rev-parse', '--show-toplevel'], capture_output=True, text=True).stdout.strip()
ROOT = subprocess.run(['git', '-C', TOP, 'rev-list', '--max-parents=0', 'HEAD'], capture_output=True,
                      text=True).stdout.split()[0]
SOURCES = ('src/main/java', 'src/pending/java', 'stubs')


def class_index():
    index = {}
    for d in SOURCES:
        base = os.path.join(TOP, d)
        for r, _, fs in os.walk(base):
            for f in fs:
                if f.endswith(('.java', '.kt')):
                    rel = os.path.relpath(os.path.join(r, f), base)
                    index.setdefault(rel.rsplit('.', 1)[0].replace('/', '.'), d)
    return index


INDEX = class_index()
BY_SIMPLE = collections.defaultdict(list)
for _fq in INDEX:
    BY_SIMPLE[_fq.rsplit('.', 1)[-1]].append(_fq)


# Classes in the build whose lines stay taken out: a command, handler or module binding whose
# dependencies no module of the start binds yet, so that the line would stop the start. When what a
# class needs is bound, its entry goes and this script puts its lines back.
HOLD = {
    'telvefen.ManagedDeviceTelveFenModule': 'KioskProfileHolder on Android Enterprise (its only device: AfwLockdownModule binds no KioskProfileHolder; the plain device gets it from LockdownBaseModule)',
    'commands.AppOpsPermissionCommand': 'the @Named PermissionHandler and PermissionChangeListener of each app-op (access_notification, draw_over, manage_external_storage, usage_stats, write_settings, request_install_packages: the app.permission listener/handler modules, pending)',
    'lockdown.LockdownAuthenticationModule': 'LockdownHtmlSource on Android Enterprise managed devices (LockdownAuthEventHandler\'s chain; AfwLockdownModule binds none, only the pending vendor lockdown modules such as GoogleLockdownModule would)',
    'device.control.AfwFactoryResetModule': 'WipeOperations: AfwWipeManagerModule binds it as well on an Android Enterprise device (BindingAlreadySet)',
}

def in_build(fq):
    return INDEX.get(fq) in ('src/main/java', 'stubs') and (fq not in HOLD or (os.environ.get('NOHOLD') and fq.rsplit('.',1)[-1] not in os.environ.get('KEEP','').split(',')))


def original(path):
    return subprocess.run(['git', '-C', TOP, 'show', ROOT + ':src/main/java/' + path], capture_output=True,
                          text=True).stdout.split('\n')


def imports_of(lines):
    return {m.group(2): m.group(1) + '.' + m.group(2)
            for m in (re.match(r'\s*import\s+([\w.]+)\.(\w+);', l) for l in lines) if m}


def resolve(name, imports, package):
    if '.' in name and name[0].islower():
        return name
    return imports.get(name, package + '.' + name)


def source_of(fq):
    base = INDEX.get(fq)
    if not base:
        return ''
    for ext in ('.java', '.kt'):
        p = os.path.join(TOP, base, fq.replace('.', '/') + ext)
        if os.path.exists(p):
            return open(p, encoding='utf-8').read()
    return ''


REGISTER = re.compile(r'(\.(?:register|add)\(\s*)([\w.]+)(\.class\s*\))')

# Registrations in ModuleRegistryFactory whose simple name is a real module in another package.
POINTED = {
    'devices.AfwFactoryResetModule': 'device.control.AfwFactoryResetModule',
    'profile.AfwProfileModule': 'garvanix.AfwProfileModule',
    'profile.CopeProfileModule': 'afw.cope.CopeProfileModule',
    'devices.EnterpriseCertificateModule': 'certificate.EnterpriseCertificateModule',
    'devices.SamsungDeviceModule': 'device.control.SamsungDeviceModule',
    'enrollment8.CertificateModule': 'certificate.CertificateModule',
    'customdata.CustomDataModule': 'app.customdata.CustomDataModule',
    # prompts: the accessibility settings polling module for every other device (the id's fallback
    # after ManagedDeviceTelveFenModule) is telvefen.DisabledTelveFenModule
    'accessibility.AccessibilitySettingsModule': 'telvefen.DisabledTelveFenModule',
}
# Registrations dropped although a class of that simple name exists: not a module with an id, an
# abstract base, or a second registration of a module that the registry already holds.
DROPPED = {'remote.RemoteControlModule', 'logging.LoggingModule', 'storage.StorageModule',
           'policy.SamsungPolicyModule', 'configuration.ConfigurationModule',
           'protection.CycleProtectionExceptionHandler', 'security.SecurityModule',
           'app.shareddevice.SharedDeviceModule'}


def registry_intent(lines, package, drop_also=()):
    """The registry as meant: registrations of classes that stand in no file go with their
    imports, abstract bases go, pointed names are pointed at the real module."""
    imports = imports_of(lines)
    out, repointed = [], {}
    for line in lines:
        m = REGISTER.search(line)
        if m:
            fq = resolve(m.group(2), imports, package)
            if fq in POINTED:
                if '.' in m.group(2):
                    line = line[:m.start(2)] + POINTED[fq] + line[m.end(2):]
                else:
                    repointed['import ' + fq + ';'] = 'import ' + POINTED[fq] + ';'
                    simple = POINTED[fq].rsplit('.', 1)[-1]
                    line = line[:m.start(2)] + simple + line[m.end(2):]
            elif fq in DROPPED or fq in drop_also or fq not in INDEX:
                continue
            elif re.search(r'\babstract\s+class\s+' + fq.rsplit('.', 1)[-1] + r'\b', source_of(fq)):
                continue
        out.append(line)
    out = [repointed.get(l, l) for l in out]
    code = '\n'.join(l for l in out if not l.lstrip().startswith(('import', '*', '/*', '//')))
    used = set(re.findall(r'\b[A-Z]\w*', code))
    return [l for l in out if not (re.match(r'\s*import\s+[\w.]+\.(\w+);', l)
                                  and re.match(r'\s*import\s+[\w.]+\.(\w+);', l).group(1) not in used)]


def factory_intent(lines):
    # createRegistryForAgent takes what its caller passes, the toggle manager, and hands it on.
    mends = {
        'import device.DeviceInfo;': 'import wifi.toggle.ToggleManager;',
        '     * every class listed in this file. deviceInfo goes only to the registrar; the fixed list is':
            '     * every class listed in this file. toggleRouter goes only to the registrar; the fixed list is',
        '     * the same whatever device it describes.': '     * the same whatever it holds.',
        '    public static ModuleRegistry createRegistryForAgent(DeviceInfo deviceInfo) {':
            '    public static ModuleRegistry createRegistryForAgent(ToggleManager toggleRouter) {',
        '        ModuleRegistrar.registerModules(registry, deviceInfo);':
            '        ModuleRegistrar.registerModules(registry, toggleRouter);',
        '     * splash lockdown group. It takes no DeviceInfo, does not call ModuleRegistrar and never runs':
            '     * splash lockdown group. It takes no ToggleManager, does not call ModuleRegistrar and never runs',
    }
    return registry_intent([mends.get(l, l) for l in lines], 'net.quaritor.mobicontrol')


def registrar_intent(lines):
    lines = [l.replace('final ComplianceResult complianceResult', 'final ModuleRegistry complianceResult')
             .replace('complianceResult.add(', 'complianceResult.register(') for l in lines]
    # lockdown.AfwLockdownModule is registered once, by ModuleRegistryFactory.
    return registry_intent(lines, 'app.modules', drop_also={'lockdown.AfwLockdownModule'})


# PasswordPolicyParcelable's getters under the one-letter names that the first commit calls them by
PARCEL_GETTERS = dict(zip('abcdefghijklmnopqr', (
    'getMaxCharSequenceLength()', 'getMaximumFailedPasswordsForWipe()', 'getMaxNumericSequenceLength()',
    'getMaximumPasswordAge()', 'getMaximumTimeToLockMinutes()', 'getMinimumChangeLength()', 'getMinimumLetters()',
    'getMinimumLowerCase()', 'getMinimumNonAlphanumeric()', 'getMinimumNumbers()', 'getMinimumUpperCase()',
    'getPasswordMinimumLength()', 'getPasswordQuality()', 'getHasSpecialChars()',
    'getRequireStrongAuthTimeoutHours()', 'getUniquePasswordsBeforeReuse()', 'getCacAuthenticationEnabled()',
    'getPasswordVisibilityEnabled()')))

LISTS = {
    'net/quaritor/mobicontrol/ModuleRegistryFactory.java': factory_intent,
    'app/modules/ModuleRegistrar.java': registrar_intent,
    'net/quaritor/mobicontrol/AgentInjectorProvider.java': lambda l: l,
    'net/quaritor/mobicontrol/AgentInjectorProvider2.java': lambda l: l,
    'net/quaritor/mobicontrol/EnterpriseApplication.java': lambda l: [
        {'import garvanix.AfwInjectorProvider;': None,
         '        return ((Injector) new AfwInjectorProvider(': '        return new garvanix.AgentInjectorProvider(',
         '                .get()).getInstance(StartStoppable.class);': '                .get().getInstance(StartStoppable.class);',
         '            lf.setLogDispatcher(loggerProvider.get());': '            lf.setLogger(loggerProvider.get());'}.get(x, x)
        for x in l if x != 'import garvanix.AfwInjectorProvider;'],
    # the wait's timeout is in milliseconds (the first commit passed the seconds)
    'garvanix/DeviceOwnerStartupGate.java': lambda l: [
        {'        TimeOutFactory.TimeOut timeOut = factory.create(WAIT_TIMEOUT_SECONDS);':
         '        TimeOutFactory.TimeOut timeOut = factory.create(TimeUnit.SECONDS.toMillis(WAIT_TIMEOUT_SECONDS));'}.get(x, x)
        for x in l],
    'app/kickoff/ActivityNavigator.java': lambda l: l,
    'app/macro/MacroModule.java': lambda l: l,
    'app/macro/ExtendedMacroModule.java': lambda l: l,
    'app/macro/MacroModule2.java': lambda l: l,
    'app/modules/BaseBindingsModule.java': lambda l: l,
    'app/modules/MainBindingsInstaller.java': lambda l: l,
    'app/modules/ActionBindingsInstaller.java': lambda l: l,
    'agent/storage/StorageModule.java': lambda l: l,
    # The core's modules, with their imports pointed at the canonical names (NAMES.md).
    'net/quaritor/mobicontrol/core/CoreModule.java': lambda l: [{
        'import util.TimerFactory;': 'import app.util2.TimerSource;',
        '        bind(TimerFactory.class).to(TimerProvider.class);':
            '        bind(TimerSource.class).to(TimerProvider.class);'}.get(x, x) for x in l],
    'net/quaritor/mobicontrol/core/AndroidCoreModule.java': lambda l: [{
        'import util.CompletionCheck;': 'import app.util2.CompletionCheck;'}.get(x, x) for x in l],
    'net/quaritor/mobicontrol/core/AndroidSpecificInterfacesModule.java': lambda l: [{
        'import contextwrapper.StringRetriever;': 'import strings.StringRetriever;',
        'import contextwrapper.ContextWrapperHolder;': 'import strings.ContextWrapperHolder;',
        'import util.TimeSourceImpl;': 'import app.util2.SystemTimeProvider;',
        '        bind(TimeSource.class).to(TimeSourceImpl.class).in(Singleton.class);':
            '        bind(TimeSource.class).to(SystemTimeProvider.class).in(Singleton.class);',
        'import util.ApplicationInfoAccessorImpl;': 'import app.util2.ApplicationInfoAccessorImpl;',
        'import util.DeviceInfo;': 'import app.util2.DeviceInfo;',
        # inventory: UserAccountsCounter is the interface that AccountCountProvider implements
        '        bind(AccountCountProvider.class).to(UserAccountsCounter.class);':
            '        bind(UserAccountsCounter.class).to(AccountCountProvider.class);',
        # inventory: the MDM status probe is app.galmerio.RemoteControlChecker, its one implementation
        'import mdm.DefaultMdmStatusProbe;': 'import app.galmerio.RemoteControlChecker;',
        '        bind(MdmStatusProbe.class).to(DefaultMdmStatusProbe.class);':
            '        bind(MdmStatusProbe.class).to(RemoteControlChecker.class);',
        # comm: DefaultCommConfig is app.accounts.CommConfig (NAMES.md)
        '        bind(CommConfig.class).to(DefaultCommConfig.class).in(Singleton.class);':
            '        bind(CommConfig.class).to(app.accounts.CommConfig.class).in(Singleton.class);',
        # packages: packages.PackageDescriptorFactory is packager.PackageDescriptorFactory, and
        # DefaultPackageDescriptorFactory its implementation net.quaritor.mobicontrol.packager.PackageDescriptorFactory
        'import packages.PackageDescriptorFactory;': 'import packager.PackageDescriptorFactory;',
        '        bind(PackageDescriptorFactory.class).to(DefaultPackageDescriptorFactory.class);':
            '        bind(PackageDescriptorFactory.class).to(net.quaritor.mobicontrol.packager.PackageDescriptorFactory.class);'}.get(x, x)
        for x in l if x != 'import net.quaritor.mobicontrol.packager.DefaultPackageDescriptorFactory;'],
    # comm: the server message modules. CommunicationManager is communication.ConnectionController
    # (the type that CopeCommunicationModule binds in the same hook).
    'commconfig/CommunicationModule.java': lambda l: [
        {'		bind(CommunicationManager.class).to(DeviceCommunicationManager.class).in(Singleton.class);':
         '		bind(communication.ConnectionController.class).to(DeviceCommunicationManager.class).in(Singleton.class);',
         'import app.network.ConnectivityChecker;': 'import connectivity.ConnectivityChecker;',
         }.get(x, x) for x in l if x != 'import app.communication.CommunicationManager;'],
    # COPE: the managed devices' connection settings (SyncingConnectionSettings mirrors them to the
    # work profile). Held: the ServicesStorage pair, whose app.services.ServicesSettings stands
    # nowhere and no file tells what it holds (ServicesStorage is then made as its own class); its
    # AgentManager is app.agent.EnrollmentManager and its ServicesStorage antivirus.services.ServicesStorage.
    'commconfig/ManagedConnectionSettingsModule.java': lambda l: [
        {'import app.accounts.AgentManager;': 'import app.agent.EnrollmentManager;',
         'import app.services.ServicesStorage;': 'import antivirus.services.ServicesStorage;',
         '        bind(AgentManager.class).in(Singleton.class);':
             '        bind(EnrollmentManager.class).in(Singleton.class);'}.get(x, x) for x in l],
    'net/quaritor/mobicontrol/GenericCommunicationModule.java': lambda l: l,
    'net/quaritor/mobicontrol/script/javascriptengine/context/MobicontrolHostObject.java': lambda l: l,
    'net/quaritor/mobicontrol/script/javascriptengine/hostobject/HostObjectModule.java': lambda l: l,
    'app/script/CoreJavaScriptModule.java': lambda l: l,
    'app/customdata/CustomDataModule.java': lambda l: l,
    # lockdown: the kiosk's script runners are app.kiosk.ScriptRunner (ScriptLanguageRunner)
    'app/script/JavaScriptModule.java': lambda l: [x.replace('ScriptLanguageRunner', 'ScriptRunner') for x in l],
    'app/script/AfwCopeGoogleScriptModule.java': lambda l: l,
    # the COPE work profile's commands: its own connect, devrename and log (profilecommands.ProfileConnectCommand,
    # ProfileDeviceRenameCommand, ProfileLogCommand) stand in no file and no file describes them; retryrcdetection
    # waits with the pending remote control (app.policy.RetryRcDetectionCommand)
    'app/script/AfwCopeProfileScriptModule.java': lambda l: l,
    'app/script/BaseDeviceScriptModule.java': lambda l: l,
    'app/script/BaseScriptCommandModule.java': lambda l: l,
    'app/script/CommonScriptCommandModule.java': lambda l: l,
    'app/script/CommonScriptCommandModule2.java': lambda l: l,
    'app/script/CompanionScriptModule.java': lambda l: l,
    'app/script/CoreScriptModule.java': lambda l: l,
    'app/script/LegacyScriptModule.java': lambda l: l,
    'app/script/SamsungKnoxModule2.java': lambda l: l,
    'app/script/ScriptCommandModule.java': lambda l: l,
    'app/script/SonyModule.java': lambda l: l,
    'app/script/SotiMdmLogFilterModule.java': lambda l: l,
    'app/script/StandardScriptCommandModule.java': lambda l: l,
    'app/script/VirtualWedgeScriptModule.java': lambda l: l,
    'app/script/IxbeLioModule.java': lambda l: l,
    'app/script/RequestBugReportModule.java': lambda l: l,
    'app/script/NetworkDetailsBaseModule.java': lambda l: l,
    'app/script/NetworkDetailsModule.java': lambda l: l,
    'app/script/ForegroundServiceCommandModule.java': lambda l: l,
    'app/script/DownloadManagerModule.java': lambda l: l,
    'app/script/SetMobileDataModule.java': lambda l: l,
    'app/script/SamsungHardwareKeysModule.java': lambda l: l,
    'app/script/EmdkScriptModule.java': lambda l: l,
    'app/script/ScriptExecutorModule2.java': lambda l: l,
    # ui-api: the navigator's screens, a case (label and return) at a time
    'net/quaritor/mobicontrol/ui/UiNavigatorImpl.java': lambda l: l,
    # appcontrol: the plain device's app-control module, whose "install" command waits for the
    # lockdown controller
    'net/quaritor/mobicontrol/appcontrol/GenericApplicationControlModule.java': lambda l: l,
    # device: the Android Enterprise device modules that the device owner's start needs
    # (DeviceActions), whose snapshot item events.AuditEvent and afw.provisioning.AgentWipeHandler
    # stand nowhere yet
    'device/control/AfwProfileModule.java': lambda l: l,
    'device/control/GoogleManagedModule.java': lambda l: l,
    # COPE: the device owner's "device" module (fully managed and COPE devices from API 26). Held: its
    # AfwFirstRunTask singleton (AfwFirstRunTask's base afw.provisioning.BaseFirstRunTask stands
    # nowhere and no file tells what it does) and afw.provisioning.CopeDoRestarter (stands nowhere;
    # this singleton binding is all that names it). With both held it binds what
    # AfwManagedDeviceModule binds.
    'device/control/ManagedDeviceModule.java': lambda l: l,
    # email-rc-location: the e-mail modules' base, whose EMAIL pending-action screen
    # (emailpassword.EmailPasswordPendingActionFragment) stands in the first commit only as the
    # fragment's inner classes, without the fragment: its line waits in src/pending
    'email/sync/ExchangeBaseModule.java': lambda l: l,
    # the Android Enterprise app catalog and Snap bindings (HIDDEN: the two parsers of hidden value types)
    'app/catalog/AppCatalogModule.java': lambda l: [
        {'import app.appconfig.AppConfigSource;': 'import app.installinfo.AppConfigSource;',
         'public class AppCatalogModule extends app.core.AppCatalogModule {':
             'public class AppCatalogModule extends appcatalog.AppCatalogModule {'}.get(x, x) for x in l],
    # the generic feature control chain of the plain platform-signed agent ("feature-control", apply
    # featurecontrol); HIDDEN: its steps that read hidden ids, and the feature manager of hidden strings
    'app/featurecontrol/BaseFeatureModule.java': lambda l: l,
    'app/featurecontrol/FeatureControlModule.java': lambda l: l,
    # the Companion app catalog's bindings (its one parser reads the hidden ScreenInfoSource.keys: held)
    'app/catalog/CompanionAppCatalogModule.java': lambda l: [
        {'public final class CompanionAppCatalogModule extends app.core.AppCatalogModule {':
             'public final class CompanionAppCatalogModule extends appcatalog.AppCatalogModule {'}.get(x, x) for x in l],
    # inventory: the data collection modules' collector maps, whose collectors that stand in no file
    # (named by value type only, or by a name no file holds) are taken out; the rest are bound
    'app/collection/DataCollectionBaseModule.java': lambda l: l,
    'app/collection/ExtendedDataCollectionModule.java': lambda l: l,
    # inventory: the alert modules' alert sources, whose sources that stand in no file (the collectors
    # named by value type only, the FirstLongCollector..FourthLongCollector aliases) are taken out; the
    # rest are bound
    'app/alerts/AlertModule.java': lambda l: l,
    'app/alerts/AlertServiceModule.java': lambda l: l,
    # the passcode modules from API 24 (plain device, work profile): their "not supported" resetpassword
    # and unlock commands (InvalidResetPasswordCommand, InvalidUnlockCommand) read the hidden
    # app.setup.ResourceIds, which stands in no file: those lines wait with them
    'net/quaritor/mobicontrol/auth/Android70PassCodeModule.java': lambda l: l,
    'net/quaritor/mobicontrol/auth/Afw80ManagedProfilePassCodeModule.java': lambda l: l,
    # the locale modules: "setlocale" and its "setlocale:" launch scheme name locale.SetLocaleCommand, which
    # reads the hidden app.resources5.ResourceIds.setLocaleFailedMessage (pending): those lines wait with it
    'locale/LocaleModule.java': lambda l: l,
    'locale/GoogleLocaleModule.java': lambda l: l,
    'locale/MotorolaLocaleModule.java': lambda l: l,
    'locale/SamsungKnoxLocaleModule.java': lambda l: l,
    'locale/ZebraLocaleModule.java': lambda l: l,
    # the platform-signed agent's volumes: its formatter (PlusExtMountFormatter) reads the hidden
    # app.resources5.ResourceIds, so its binding and "format_volume" (FormatVolumeCommand) wait with it
    'net/quaritor/mobicontrol/sdcard/PlusMountModule.java': lambda l: l,
    # COPE: the work profile's core module; its provisioning completion handler
    # (afw.provisioning.ProvisioningCompletionHandler) stands in no file and is described nowhere, and its
    # ProvisioningController, afw.amapi.ProvisioningSetupTask, stays pending: its base
    # afw.provisioning.WorkProfileProvisioner stands in no file and is described nowhere. Its uninstaller hook
    # is CoreModule's bindNnServices (as in ManagedProfileModule)
    'garvanix/CopeManagedProfileModule.java': lambda l: [
        {'    protected void bindAppUninstaller() {': '    protected void bindNnServices() {'}.get(x, x) for x in l],
    # the COPE device owner's storage of the password policy that its work profile pushes (HIDDEN: the
    # writes under settings keys that stand nowhere)
    'net/quaritor/mobicontrol/auth/AfwCope80ManagedDevicePasswordPolicyStorage.java': lambda l: [
        {'        // When getPasswordMinimumLength() is 0, getMaximumFailedPasswordsForWipe() is -1 and the lock time '
         'maps to 0, the quality falls back to':
         '        // When getPasswordMinimumLength() is 0, getMaximumFailedPasswordsForWipe() is -1 and the lock',
         '        // UNSPECIFIED whatever getPasswordQuality() says.':
         '        // time maps to 0, the quality falls back to UNSPECIFIED whatever getPasswordQuality() says.'}.get(x, x)
        for x in (re.sub(r'(?<!\w)([a-r])\(\)', lambda m: PARCEL_GETTERS[m.group(1)], y) for y in l)],
    # COPE: the work profile's feature control chain (HIDDEN: its SMS step, which stands in no file)
    'app/featurecontrol/AfwCopeFeatureControlModule.java': lambda l: l,
}

# Files whose taken-out code lines go back as blocks: a run of taken-out lines (imports aside)
# goes back whole once every class that the run names is in the build, so that a statement split
# over lines (if/else arms, a method body) is never put back in part.
BLOCKS = {'garvanix/DeviceOwnerStartupGate.java', 'app/kickoff/ActivityNavigator.java',
          'net/quaritor/mobicontrol/EnterpriseApplication.java'}

# Files whose taken-out pieces go back whole: a piece is a member of the class (a field, a method with
# its comments and annotations) or, inside a method that stays, one statement; it goes back once every
# class that it names is in the build, and with a field that it uses. These files carry no stand-ins:
# the file in the build is its full text without the pieces taken out.
WHOLE = {'app/modules/BaseBindingsModule.java', 'app/modules/MainBindingsInstaller.java',
         'app/modules/ActionBindingsInstaller.java', 'commconfig/CommunicationModule.java',
         'net/quaritor/mobicontrol/GenericCommunicationModule.java',
         'net/quaritor/mobicontrol/script/javascriptengine/context/MobicontrolHostObject.java',
         'net/quaritor/mobicontrol/script/javascriptengine/hostobject/HostObjectModule.java',
         'app/script/CoreJavaScriptModule.java', 'app/script/JavaScriptModule.java',
         'app/customdata/CustomDataModule.java',
         'app/script/AfwCopeGoogleScriptModule.java',
         'app/script/AfwCopeProfileScriptModule.java',
         'app/script/BaseDeviceScriptModule.java',
         'app/script/BaseScriptCommandModule.java',
         'app/script/CommonScriptCommandModule.java',
         'app/script/CommonScriptCommandModule2.java',
         'app/script/CompanionScriptModule.java',
         'app/script/CoreScriptModule.java',
         'app/script/LegacyScriptModule.java',
         'app/script/SamsungKnoxModule2.java',
         'app/script/ScriptCommandModule.java',
         'app/script/SonyModule.java',
         'app/script/SotiMdmLogFilterModule.java',
         'app/script/StandardScriptCommandModule.java',
         'app/script/VirtualWedgeScriptModule.java',
         'app/script/IxbeLioModule.java',
         'app/script/RequestBugReportModule.java',
         'app/script/NetworkDetailsBaseModule.java',
         'app/script/NetworkDetailsModule.java',
         'app/script/ForegroundServiceCommandModule.java',
         'app/script/DownloadManagerModule.java',
         'app/script/SetMobileDataModule.java',
         'app/script/SamsungHardwareKeysModule.java',
         'app/script/EmdkScriptModule.java',
         'app/script/ScriptExecutorModule2.java',
         'net/quaritor/mobicontrol/appcontrol/GenericApplicationControlModule.java',
         'device/control/AfwProfileModule.java', 'device/control/GoogleManagedModule.java',
         'device/control/ManagedDeviceModule.java', 'commconfig/ManagedConnectionSettingsModule.java',
         'email/sync/ExchangeBaseModule.java', 'app/catalog/AppCatalogModule.java',
         'app/featurecontrol/BaseFeatureModule.java', 'app/featurecontrol/FeatureControlModule.java',
         'app/catalog/CompanionAppCatalogModule.java',
         'app/collection/DataCollectionBaseModule.java', 'app/collection/ExtendedDataCollectionModule.java',
         'app/collection/DataCollectionBaseModule.java', 'app/collection/ExtendedDataCollectionModule.java',
         'app/alerts/AlertModule.java', 'app/alerts/AlertServiceModule.java',
         'net/quaritor/mobicontrol/auth/Android70PassCodeModule.java',
         'net/quaritor/mobicontrol/auth/Afw80ManagedProfilePassCodeModule.java',
         'locale/LocaleModule.java', 'locale/GoogleLocaleModule.java', 'locale/MotorolaLocaleModule.java',
         'locale/SamsungKnoxLocaleModule.java', 'locale/ZebraLocaleModule.java',
         'net/quaritor/mobicontrol/sdcard/PlusMountModule.java', 'garvanix/CopeManagedProfileModule.java',
         'net/quaritor/mobicontrol/auth/AfwCope80ManagedDevicePasswordPolicyStorage.java',
         'app/featurecontrol/AfwCopeFeatureControlModule.java'}


def _code(line):
    if line.lstrip().startswith(('*', '/*', '//')):
        return ''
    return re.sub(r'//.*|"(?:\\.|[^"\\])*"|\'(?:\\.|[^\'\\])*\'', '""', line)


def _prefix_end(lines, i, hi):
    """The first line at or after i that is not a blank line, a comment or an annotation (an
    annotation's arguments may span lines)."""
    while i < hi:
        stripped = lines[i].strip()
        if not stripped or stripped.startswith(('*', '/*', '//')):
            i += 1
        elif stripped.startswith('@') and not stripped.startswith('@interface'):
            parens = 0
            while i < hi:
                code = _code(lines[i])
                parens += code.count('(') - code.count(')')
                i += 1
                if parens <= 0:
                    break
        else:
            break
    return i


def _items(lines, lo, hi):
    """The items between lo and hi at one level: each with the comments, annotations and blank lines
    before it, up to the ';' that ends it or the brace that closes what it opened."""
    items, start, depth, i = [], lo, 0, lo
    while i < hi:
        if depth == 0:
            i = _prefix_end(lines, i, hi)
            if i >= hi:
                break
        code = _code(lines[i]).strip()
        depth += code.count('{') - code.count('}')
        i += 1
        if depth <= 0 and (code.endswith((';', '}')) or code.startswith('}')):
            items.append((start, i))
            start, depth = i, 0
    if start < hi:
        items.append((start, hi))
    return items


def _opening(lines, s, e):
    """The line that opens the body of the item lines[s:e], or None."""
    return next((k for k in range(_prefix_end(lines, s, e), e) if '{' in _code(lines[k])), None)


def _units(lines, lo, hi, current):
    """Splits lines[lo:hi] into (start, end, present) units, going down into a class or method that
    stays in the build but lost some of its members or statements."""
    units = []
    for s, e in _items(lines, lo, hi):
        text = '\n'.join(lines[s:e])
        if text in current:
            units.append((s, e, True))
            continue
        opening = _opening(lines, s, e)
        closing = e - 1
        while closing > s and not lines[closing].strip():
            closing -= 1
        if (opening is not None and opening < closing and _code(lines[closing]).strip() == '}'
                and '\n'.join(lines[s:opening + 1]) in current):
            units.append((s, opening + 1, True))
            units.extend(_units(lines, opening + 1, closing, current))
            units.append((closing, e, True))
        else:
            units.append((s, e, False))
    return units


# Binding statements of WHOLE files held although every class that they name is in the build,
# because they read a name that the code hides behind a scrambled holder (not decoded, and no text
# put in its place), or bind what a module of the start binds too, where the module that the first
# commit meant for that device stands on a class that stands in no file (the reason says which), or write
# under a settings key that stands nowhere and that no file describes. Each is the statement's code, whitespace aside, with the reason; a statement
# that uses a local variable or field that a held statement declares stays out with it.
NO_KEY = ('the settings key stands in no file and no file describes it (no storage reads it back, MdmPasswordPolicy '
          'has no such value)')
HIDDEN = {
    'app/catalog/AppCatalogModule.java': {
        'List<String> keys = ScreenInfoSource.keys;': 'ScreenInfoSource.keys, the two restriction value type '
        'names that map to ScreenInfoRestrictionParser and IdentityValueMapper, hidden behind a scrambled holder '
        '(ScreenInfoRestrictionParser stands in no file)',
    },
    'app/featurecontrol/BaseFeatureModule.java': {
        'bind(DeviceFeatureManager.class).to(FeatureControlManager.class).in(Singleton.class);':
            'DeviceFeatureManager: on a Samsung device this generic chain stands in for the Samsung feature-control chain '
            '(its base SamsungMdm55FeatureModule stands in no file), and there the device-feature-manager module '
            '(DeviceFeatureManagerModule) binds it too',
        'DefaultFeatureBindings.bindDefaults(binder);': 'its BluetoothPolicyHandler and WifiPolicyHandler take '
            'DeviceFeatureManager, which on a device without the device-feature-manager module only the held '
            'FeatureControlManager line binds',
        'binder.addBinding().to(Enterprise40DisableSdCardAccessFeature.class);': 'Enterprise40DisableSdCardAccessFeature '
            'reads hidden app.resources5.ResourceIds names (SD card)',
        'binder.addBinding().to(UsbDebuggingFeature.class);': 'UsbDebuggingFeature reads a hidden '
            'app.resources5.ResourceIds name (USB debugging)',
        'binder.addBinding().to(BtDiscoverableFeature.class);': 'BtDiscoverableFeature reads a hidden '
            'app.resources5.ResourceIds name (Bluetooth discoverable)',
        'binder.addBinding().to(BluetoothPairingRestriction.class);': 'BluetoothPairingRestriction reads hidden '
            'app.resources5.ResourceIds names (Bluetooth pairing)',
    },
    'app/featurecontrol/FeatureControlModule.java': {
        'binder.addBinding().to(Enterprise40DisableNfcFeature.class);': 'Enterprise40DisableNfcFeature reads a '
            'hidden app.resources5.ResourceIds name (NFC)',
        'binder.addBinding().to(Enterprise40DisableBtHeadsetProfileFeature.class);':
            'Enterprise40DisableBtHeadsetProfileFeature reads a hidden app.resources5.ResourceIds name (headset)',
    },
    'net/quaritor/mobicontrol/auth/AfwCope80ManagedDevicePasswordPolicyStorage.java': {
        'storage.put(MdmPasswordPolicyStorage.MINIMUM_CHANGE_LENGTH, StorageValue.of(policy.getMinimumChangeLength()));': (
            'MdmPasswordPolicyStorage.MINIMUM_CHANGE_LENGTH (the minimum change length): ' + NO_KEY),
        'storage.put(MdmPasswordPolicyStorage.PWD_VISIBILITY_ENABLED, StorageValue.of(Boolean.parseBoolean(policy.getPasswordVisibilityEnabled())));': (
            'MdmPasswordPolicyStorage.PWD_VISIBILITY_ENABLED (the password visibility): ' + NO_KEY),
        'storage.put(MdmPasswordPolicyStorage.MAX_CHAR_SEQUENCE_LENGTH, StorageValue.of(policy.getMaxCharSequenceLength()));': (
            'MdmPasswordPolicyStorage.MAX_CHAR_SEQUENCE_LENGTH (the longest character sequence): ' + NO_KEY),
        'storage.put(MdmPasswordPolicyStorage.MAX_NUMERIC_SEQUENCE_LENGTH, StorageValue.of(policy.getMaxNumericSequenceLength()));': (
            'MdmPasswordPolicyStorage.MAX_NUMERIC_SEQUENCE_LENGTH (the longest numeric sequence): ' + NO_KEY),
    },
    'app/featurecontrol/AfwCopeFeatureControlModule.java': {
        'featuresBinder.addBinding().to(DisableSmsPolicy.class).in(Singleton.class);': 'DisableSmsPolicy (the COPE '
        'work profile\'s SMS step) stands in no file and no file describes it',
    },
    'app/catalog/CompanionAppCatalogModule.java': {
        'mapBinder.addBinding(ScreenInfoSource.keys.get(0)).to(ScreenInfoRestrictionParser.class).in(Singleton.class);':
        'ScreenInfoSource.keys, the restriction value type name that maps to ScreenInfoRestrictionParser, hidden '
        'behind a scrambled holder (ScreenInfoRestrictionParser stands in no file)',
    },
}


def hidden(path, text):
    """The held mark of the piece text of a file, or None."""
    flat = re.sub(r'\s+', '', ' '.join(_code(l) for l in text.split('\n')))
    for statement, reason in HIDDEN.get(path, {}).items():
        if re.sub(r'\s+', '', _code(statement)) in flat:
            return '(held: ' + reason + ')'
    return None


def _take_out(lines, lo, hi, imports, package, gone, path=''):
    """The units of lines[lo:hi] that stay: an item that names a class out of the build (or a field
    taken out, or a held statement of HIDDEN) goes, unless only its body does, then its body's items
    are looked at one by one."""
    kept = []
    for s, e in _items(lines, lo, hi):
        names = set().union(*(names_in(lines[i], imports, package) for i in range(s, e)))
        mark = hidden(path, '\n'.join(lines[s:e]))
        if mark:
            names.add(mark)
        used = set(re.findall(r'\b\w+\b', ' '.join(_code(l) for l in lines[s:e]
                                                   if not l.lstrip().startswith(('import ', 'package ')))))
        field = FIELD.match(' '.join(l for l in lines[s:e] if not l.strip().startswith('//')).strip())
        if all(in_build(n) for n in names) and not used & gone:
            kept.append((s, e))
            continue
        opening = _opening(lines, s, e)
        closing = e - 1
        while closing > s and not lines[closing].strip():
            closing -= 1
        head = set().union(*(names_in(lines[i], imports, package) for i in range(s, opening + 1))) \
            if opening is not None else names
        head_used = set(re.findall(r'\b\w+\b', ' '.join(_code(l) for l in lines[s:(opening or s) + 1])))
        if (opening is not None and opening < closing and _code(lines[closing]).strip() == '}'
                and all(in_build(n) for n in head) and not head_used & gone):
            kept.append((s, opening + 1))
            kept.extend(_take_out(lines, opening + 1, closing, imports, package, gone, path))
            kept.append((closing, e))
        elif field:
            gone.add(field.group(1))
    return kept


def take_out(path):
    """Writes the file in the build as its full text less the pieces that name a class out of the
    build (for a file of WHOLE brought in before the parts that it names)."""
    if not os.path.exists(os.path.join(TOP, 'src/main/java', path)):
        print(f'{path}: not in the build; git mv it from src/pending/java first', file=sys.stderr)
        return
    intent = LISTS[path](original(path))
    package = path.rsplit('/', 1)[0].replace('/', '.')
    imports = imports_of(intent)
    gone = set()
    # twice: a field taken out late takes out the members before it that use it
    _take_out(intent, 0, len(intent), imports, package, gone, path)
    kept = _take_out(intent, 0, len(intent), imports, package, gone, path)
    text = [l for s, e in kept for l in intent[s:e]]
    open(os.path.join(TOP, 'src/main/java', path), 'w', encoding='utf-8').write('\n'.join(text))


def whole_taken_out(path, intent, current, imports, package):
    units = _units(intent, 0, len(intent), '\n'.join(current))
    named = [set().union(*(names_in(intent[i], imports, package) for i in range(s, e)))
             | ({hidden(path, '\n'.join(intent[s:e]))} - {None}) for s, e, _ in units]
    declared = {}
    for k, (s, e, present) in enumerate(units):
        m = None if present else FIELD.match(' '.join(l for l in intent[s:e] if not l.strip().startswith('//')).strip())
        if m:
            declared[m.group(1)] = k
    out = {}
    for k, (s, e, present) in enumerate(units):
        if present:
            continue
        used = set(re.findall(r'\b\w+\b', ' '.join(_code(l) for l in intent[s:e]
                                                   if not l.lstrip().startswith(('import ', 'package ')))))
        for name in used & set(declared):
            named[k] |= named[declared[name]]
        for i in range(s, e):
            out[i] = named[k]
    return units, out


FIELD = re.compile(r'(?:/\*.*\*/\s*)?(?:@\w+(?:\([^)]*\))?\s+)*(?:(?:private|protected|public|static|final)\s+)*'
                   r'[\w.]+(?:<[\w<>, ?.]*>)?\s+(\w+)\s*(?:=.*)?;$')


def whole_put_back(path, classes, intent, current, units, out):
    result, count, kept = [], 0, []
    for s, e, present in units:
        if present:
            result.extend(intent[s:e])
            kept.extend(intent[s:e])
        elif any(i in out for i in range(s, e)):
            named = out[s]
            if (not classes or named & classes) and all(in_build(n) for n in named):
                result.extend(intent[s:e])
                count += 1
    if [l for l in kept if l.strip()] != [l for l in current if l.strip()]:
        print(f'{path}: skipped: the file in the build is not its full text less whole pieces '
              f'(mend LISTS, or write it with --take-out)', file=sys.stderr)
        return 0
    if count:
        open(os.path.join(TOP, 'src/main/java', path), 'w', encoding='utf-8').write('\n'.join(result))
    return count


# Files whose taken-out code lines go back a statement at a time: the lines of one statement (up to
# the line that ends in ';') go back together once every class that the statement names is in the
# build, and a statement that uses a local variable declared by a taken-out statement goes back
# with it.
STATEMENTS = {'agent/storage/StorageModule.java', 'net/quaritor/mobicontrol/core/CoreModule.java',
              'net/quaritor/mobicontrol/core/AndroidCoreModule.java',
              'net/quaritor/mobicontrol/core/AndroidSpecificInterfacesModule.java',
              'net/quaritor/mobicontrol/ui/UiNavigatorImpl.java'}

# Lines held back although their classes are in the build, because what those classes inject is
# not bound yet: a line naming a held class goes back once the class that binds what it needs is in
# the build, or (None) when the held class is named on the command line (put-back.py CLASS) by the
# part that binds what it needs.
HELD = {
    # PackageInstallManager injects packager.InstallStatusListener, which the packager modules bind
    # (packages part: put it back when they are registered).
    'net/quaritor/mobicontrol/core/CoreModule.java': {'packager.PackageInstallManager': None},
    # AndroidTrustDialogManager injects TrustedDialogProviderFactory, bound to
    # AndroidTrustedDialogProviderFactory by the line after them.
    'net/quaritor/mobicontrol/core/AndroidSpecificInterfacesModule.java': {
        'net.quaritor.ssl.AndroidTrustDialogManager': 'net.quaritor.ssl.AndroidTrustedDialogProviderFactory',
        # admin: the pending action notifier (PendingActionHandler) injects NotificationPresenter and
        # UiNavigator, which this module's NotificationPresenterImpl line and the registered UiModule bind.
        'net.quaritor.mobicontrol.pendingaction.NaggerPendingActionProcessor': (
            'app.notification.NotificationPresenterImpl', 'net.quaritor.mobicontrol.ui.UiModule')},
    # admin: the device admin modules bind the admin receiver, whose helper adds the device admin
    # pending action (PendingActionManager: the same two bindings as above).
    'net/quaritor/mobicontrol/ModuleRegistryFactory.java': {
        m: ('app.notification.NotificationPresenterImpl', 'net.quaritor.mobicontrol.ui.UiModule')
        for m in ('net.quaritor.mobicontrol.admin.' + n for n in (
            'GenericDeviceAdminModule', 'HuaweiDeviceAdminModule', 'CompanionDeviceAdminModule',
            'LgDeviceAdminModule', 'SonyDeviceAdminModule', 'SamsungKnox30DeviceAdminModule',
            'SamsungMdmV3DeviceAdminModule', 'ZebraPlus60DeviceAdminModule', 'AfwCertifiedDeviceAdminModule',
            'Afw60CertifiedDeviceAdminModule', 'Afw70ManagedDeviceDeviceAdminModule',
            'Afw80ManagedDeviceDeviceAdminModule', 'Afw80ManagedProfileDeviceAdminModule'))},
}


def held(path, named, classes):
    for cls, needs in HELD.get(path, {}).items():
        needs = (needs,) if isinstance(needs, str) else needs
        if cls in named and cls not in classes and not (needs and all(in_build(n) for n in needs)):
            return True
    return False


# A line that the start wrote in place of taken-out lines (only where the file would not compile
# without one) carries this mark; it goes when the lines that it stands for are put back.
STAND_IN = '(stand-in until put back: src/build/put-back.py)'


LIBRARIES = ('java.', 'javax.', 'android.', 'androidx.', 'com.google.', 'org.', 'kotlin.', 'kotlinx.',
             'dalvik.', 'com.android.')


def names_in(line, imports, package):
    """Project classes that a line names: by import, by qualified name or by simple name."""
    if line.lstrip().startswith(('*', '/*', '//')):
        return set()
    m = re.match(r'\s*import\s+(?:static\s+)?([\w.]+?)(?:\.[a-z]\w*)?;', line)
    if m:
        return {m.group(1)} if m.group(1) in INDEX or not m.group(1).startswith(LIBRARIES) else set()
    found = {q for q in re.findall(r'\b((?:[a-z]\w*\.)+[A-Z]\w*)', line) if q in INDEX}
    for s in re.findall(r'(?<![\w.])([A-Z]\w*)\b', line):
        if s in imports and (imports[s] in INDEX or not imports[s].startswith(LIBRARIES)):
            # a project class that stands in no file yet counts too: it is not in the build
            found.add(imports[s])
        elif package + '.' + s in INDEX:
            found.add(package + '.' + s)
    return found


def taken_out(path):
    """The list's full text, the file in the build, their opcodes, and the full text's lines that
    the file lacks, each with the classes that it names."""
    cur_path = os.path.join(TOP, 'src/main/java', path)
    if not os.path.exists(cur_path):
        return None
    intent = LISTS[path](original(path))
    current = open(cur_path, encoding='utf-8').read().split('\n')
    package = path.rsplit('/', 1)[0].replace('/', '.')
    imports = imports_of(intent)
    if path in WHOLE:
        units, out = whole_taken_out(path, intent, current, imports, package)
        return intent, current, units, out
    ops = difflib.SequenceMatcher(None, intent, current, autojunk=False).get_opcodes()
    present = set(current)
    out = {}
    declared = {}
    for tag, i1, i2, _, _ in ops:
        if tag in ('delete', 'replace'):
            # In a pure deletion of a BLOCKS file every line is taken out, also one whose text
            # stands elsewhere in the file (such as a statement repeated in another method).
            block = [i for i in range(i1, i2) if intent[i].strip()
                     and (intent[i] not in present or (tag == 'delete' and path in BLOCKS))]
            if path in BLOCKS:
                code = [i for i in block if not intent[i].lstrip().startswith(('import ', '*', '/*', '//'))]
                named = set()
                for i in code:
                    named |= names_in(intent[i], imports, package)
                if named:
                    for i in code:
                        out[i] = named
                block = [i for i in block if i not in code]
            elif path in STATEMENTS:
                code = [i for i in block if not intent[i].lstrip().startswith(('import ', '*', '/*', '//'))]
                statement = []
                for i in code:
                    statement.append(i)
                    if not intent[i].rstrip().endswith(';') and i != code[-1]:
                        continue
                    text = ' '.join(intent[j] for j in statement)
                    named = set()
                    for j in statement:
                        named |= names_in(intent[j], imports, package)
                    for var, classes in declared.items():
                        if re.search(r'(?<![\w.])' + var + r'\.', text):
                            named |= classes
                    decl = re.match(r'\s*[\w.<>?, ]+\s+(\w+)\s*=', intent[statement[0]])
                    if decl:
                        declared[decl.group(1)] = named
                    if named:
                        for j in statement:
                            out[j] = named
                    statement = []
                block = [i for i in block if i not in code]
            for i in block:
                named = names_in(intent[i], imports, package)
                if named:
                    out[i] = named
    return intent, current, ops, out


def put_back(path, classes):
    """Puts back each taken-out line that names one of the classes (all, if none are given) and
    whose classes are all in the build."""
    r = taken_out(path)
    if not r:
        return 0
    intent, current, ops, out = r
    if path in WHOLE:
        return whole_put_back(path, classes, intent, current, ops, out)
    result, count = [], 0
    for tag, i1, i2, j1, j2 in ops:
        back = 0
        if tag in ('delete', 'replace'):
            for i in range(i1, i2):
                if i in out and (not classes or out[i] & classes) and all(in_build(n) for n in out[i]) \
                        and not held(path, out[i], classes):
                    result.append(intent[i])
                    back += 1
        count += back
        if tag != 'delete':
            result.extend(l for l in current[j1:j2] if not (back and STAND_IN in l))
    if count:
        open(os.path.join(TOP, 'src/main/java', path), 'w', encoding='utf-8').write('\n'.join(result))
    return count


def main(args):
    if args and args[0] == '--take-out':
        for path in args[1:]:
            take_out(path)
        return
    if args and args[0] in ('--list', '--missing'):
        for path in LISTS:
            r = taken_out(path)
            if not r:
                continue
            intent, _, _, out = r
            for i, named in sorted(out.items()):
                if args[0] == '--missing' and not all(in_build(n) for n in named):
                    continue
                marks = sorted(n for n in named if n.startswith('(held: '))
                print(f'{path}:{i + 1}: {intent[i].strip()}' + (' ' + marks[0] if marks else ''))
        return
    for path in LISTS:
        n = put_back(path, set(args))
        if n:
            print(f'src/main/java/{path}: {n} lines put back')


if __name__ == '__main__':
    main(sys.argv[1:])
