/*
 * Visitor that creates the alert binders on the Guice binder and hands them to each
 * BaseBindingsModule it visits. It makes an AlertItemMap-annotated map from integer ids to
 * AlertSource and an unannotated set of AlertConditionFactory. visitBinder has to run first,
 * otherwise the modules receive null.
 */
package app.modules;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;

import app.alerts.AlertConditionFactory;
import app.alerts.AlertItemMap;
import app.alerts2.AlertSource;

/**
 * Provides alerts related binders to binding modules.
 */
public class AlertBindingsInstaller implements ModuleVisitor {

    private MapBinder<Integer, AlertSource> alertItemBinder;
    private Multibinder<AlertConditionFactory> alertEventParserBinder;

    @Override
    public void visitModule(Module module) {
        if (module instanceof BaseBindingsModule) {
            BaseBindingsModule baseBindingsModule = (BaseBindingsModule) module;
            baseBindingsModule.setAlertItemBinder(alertItemBinder);
            baseBindingsModule.setAlertEventParserBinder(alertEventParserBinder);
        }
    }

    @Override
    public void visitBinder(Binder binder) {
        // The AlertItemMap annotation is part of the map's binding key, so injection points must
        // carry it to receive this map.
        alertItemBinder = MapBinder.newMapBinder(binder, Integer.class, AlertSource.class, AlertItemMap.class);
        alertEventParserBinder = Multibinder.newSetBinder(binder, AlertConditionFactory.class);
    }
}
