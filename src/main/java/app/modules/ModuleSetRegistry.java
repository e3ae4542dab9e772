/*
 * Assembler whose ingredients are all ContextualModuleSpec, so ModuleListBuilder passes the
 * context to each one.
 */
package app.modules;

import com.google.inject.AbstractModule;

import java.util.Map;
import java.util.Set;

/**
 * Module assembler that creates {@link ContextualModuleSpec} ingredients.
 */
public class ModuleSetRegistry extends ModuleAssembler {
    public ModuleSetRegistry(Map<String, Set<ModuleConfiguration>> src) {
        super(src);
    }

    public static ModuleAssembler fromModuleMap(Map<ModuleConfiguration, Class<? extends AbstractModule>> moduleMap) {
        // groupById turns the configuration-to-class map into the id-keyed configuration sets that
        // the constructor takes.
        return new ModuleSetRegistry(groupById(moduleMap));
    }

    @Override
    ModuleIngredient createIngredient(ModuleConfiguration configuration) {
        return new ContextualModuleSpec(configuration);
    }
}
