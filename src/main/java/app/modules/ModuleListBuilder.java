/*
 * Turns each ingredient of a module bundle into a Guice module. Contextual specs get the context
 * and toggle manager, and all other ingredients get only the toggle manager.
 */
package app.modules;

import android.content.Context;

import com.google.inject.Module;

import wifi.toggle.ToggleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds module instances from the ingredients of a {@link ModuleBundle}.
 */
public class ModuleListBuilder extends ModuleBundle {

    public ModuleListBuilder(ModuleBundle recipe) {
        super(recipe.getIngredients());
    }

    public List<Module> buildModules(Context context, ToggleManager toggleRouter) {
        // Modules come out in the iteration order of the ingredient map's values.
        List<Module> ret = new ArrayList<>(getIngredients().size());
        for (ModuleIngredient specification : getIngredients().values()) {
            if (specification instanceof ContextualModuleSpec) {
                ret.add(((ContextualModuleSpec) specification).createModule(context, toggleRouter));
            } else {
                ret.add(specification.createModule(toggleRouter));
            }
        }
        return ret;
    }
}
