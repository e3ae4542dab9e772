package app.modules;

import app.policy.ApiConfiguration;

/**
 * Provides the {@link #createRecipe(ApiConfiguration)} function and an abstract function
 * {@link #createModulesRegistry()} that will return an instance of a {@link ModuleRegistry}.
 */
abstract class RecipeFactory {
    /**
     * Creates the module bundle for instantiation.
     *
     * @param configuration information will be used to create a right modules.
     * @return bundle of module ingredients
     */
    ModuleBundle createRecipe(ApiConfiguration configuration) {
        // createModulesRegistry is called for every recipe, so registrations are rebuilt each time
        // rather than cached.
        ModuleAssembler moduleAssembler = ModuleSetRegistry.fromModuleMap(createModulesRegistry().getRegistrations());
        return moduleAssembler.buildConfiguration(configuration);
    }

    /**
     * Creates a {@link ModuleRegistry} that will be used to create a recipe.
     *
     * @return an instance of {@link ModuleRegistry}.
     */
    protected abstract ModuleRegistry createModulesRegistry();
}
