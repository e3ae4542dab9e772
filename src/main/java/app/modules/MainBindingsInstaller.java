/*
 * Visitor that creates the eight shared binders on the Guice binder in visitBinder and passes them
 * into every BaseBindingsModule in visitModule, so many modules contribute entries to the same
 * maps and sets. The fields carry state between the two calls: visitBinder must come first, or
 * modules receive null. Each visitBinder call replaces all eight fields with binders from the new
 * binder. Subclasses such as ActionBindingsInstaller call super before adding their own.
 */
package app.modules;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;

import commands.ArgumentHandler;
import commands.ParameterQualifier;
import app.policycheck.PolicyChecker;
import app.policycheck.PolicyCheckers;
import app.script.CommandRunner;
import app.script.ScriptArgument;

import comm.messages.MessageHandler;

import device.snapshot.SnapshotItem;
import device.snapshot.SnapshotItemSet;

import net.quaritor.comm.CommMsg;
import net.quaritor.mobicontrol.mdm.MdmSettingsManager;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.topmost.TopMostPartialHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.topmost.TopMostPartialHostObjects;

/**
 * Creates the shared binders and hands them to binding modules.
 */
public class MainBindingsInstaller implements ModuleVisitor {
    private MapBinder<String, CommandRunner> scriptCommandBinder;
    private MapBinder<String, ArgumentHandler> applyCommandBinder;
    private MapBinder<Integer, MessageHandler<? extends CommMsg>> commMessageHandlerBinder;
    private Multibinder<SnapshotItem> snapshotItemBinder;
    private Multibinder<PolicyChecker> policyCheckerBinder;
    private MapBinder<String, BaseInjectableHostObject> javaScriptHostObjectBinder;
    private MapBinder<String, TopMostPartialHostObject> topMostPartialHostObjectBinder;
    private MapBinder<String, MdmSettingsManager> mdmSettingsBinder;

    /**
     * Annotated with ParameterQualifier, so the injected map is the ParameterQualifier-qualified
     * map of String to ArgumentHandler.
     */
    private static MapBinder<String, ArgumentHandler> newApplyCommandBinder(Binder binder) {
        return MapBinder.newMapBinder(binder, String.class, ArgumentHandler.class, ParameterQualifier.class);
    }

    /**
     * Uses the same key, value and ScriptArgument annotation types as ScriptCommandInstaller, so
     * both describe one injected map.
     */
    private static MapBinder<String, CommandRunner> newScriptCommandBinder(Binder binder) {
        return MapBinder.newMapBinder(binder, String.class, CommandRunner.class, ScriptArgument.class);
    }

    private static MapBinder<Integer, MessageHandler<? extends CommMsg>> newCommMessageHandlerBinder(Binder binder) {
        // An anonymous TypeLiteral is needed because a Class literal cannot express the generic
        // value type MessageHandler<?>; no annotation is given, so the map is unqualified.
        return MapBinder.newMapBinder(
                binder,
                TypeLiteral.get(Integer.class),
                new TypeLiteral<MessageHandler<?>>() {});
    }

    private static Multibinder<PolicyChecker> newPolicyCheckerBinder(Binder binder) {
        // PolicyCheckers annotates the set, keeping it apart from any unqualified PolicyChecker
        // set.
        return Multibinder.newSetBinder(binder, PolicyChecker.class, PolicyCheckers.class);
    }

    private static Multibinder<SnapshotItem> newSnapshotItemBinder(Binder binder) {
        return Multibinder.newSetBinder(binder, SnapshotItem.class, SnapshotItemSet.class);
    }

    @Override
    public void visitModule(Module module) {
        // Modules of other types are skipped.
        if (module instanceof BaseBindingsModule) {
            BaseBindingsModule baseBindingsModule = (BaseBindingsModule) module;
            baseBindingsModule.setScriptCommandBinder(scriptCommandBinder);
            baseBindingsModule.setApplyCommandBinder(applyCommandBinder);
            baseBindingsModule.setCommMessageHandlerBinder(commMessageHandlerBinder);
            baseBindingsModule.setSnapshotItemBinder(snapshotItemBinder);
            baseBindingsModule.setPolicyCheckerBinder(policyCheckerBinder);
            baseBindingsModule.setJavaScriptHostObjectBinder(javaScriptHostObjectBinder);
            baseBindingsModule.setTopMostPartialHostObjectBinder(topMostPartialHostObjectBinder);
            baseBindingsModule.setMdmSettingsBinder(mdmSettingsBinder);
        }
    }

    @Override
    public void visitBinder(Binder binder) {
        // Guice MapBinder rejects duplicate keys at injector creation unless duplicates are
        // permitted, and none of these binders permit them, so two modules adding the same key
        // fail.
        scriptCommandBinder = newScriptCommandBinder(binder);
        applyCommandBinder = newApplyCommandBinder(binder);
        commMessageHandlerBinder = newCommMessageHandlerBinder(binder);
        snapshotItemBinder = newSnapshotItemBinder(binder);
        policyCheckerBinder = newPolicyCheckerBinder(binder);
        // Host objects are qualified by HostObjects, and top-most partial host objects by
        // TopMostPartialHostObjects.
        javaScriptHostObjectBinder = MapBinder.newMapBinder(binder, String.class, BaseInjectableHostObject.class, HostObjects.class);
        topMostPartialHostObjectBinder = MapBinder.newMapBinder(binder, String.class, TopMostPartialHostObject.class, TopMostPartialHostObjects.class);
        // The MDM settings map, like the message handler map, carries no annotation.
        mdmSettingsBinder = MapBinder.newMapBinder(binder, String.class, MdmSettingsManager.class);
    }
}
