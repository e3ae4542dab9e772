/*
 * Holds the chosen ingredient per id behind a read-only view and turns each one into a module when
 * asked.
 */
package app.modules;

import com.google.inject.Module;

import app.util2.Preconditions2;
import wifi.toggle.ToggleManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ModuleBundle {
    private final Map<String, ModuleIngredient> ingredients;

    public ModuleBundle(Map<String, ModuleIngredient> ingredients) {
        Preconditions2.checkNotNullWithMessage(ingredients, "ingredients parameter can't be null.");
        this.ingredients = Collections.unmodifiableMap(ingredients);
    }

    /**
     * Each call builds fresh module instances, one per ingredient, in the map's iteration order,
     * which for the HashMap from buildConfiguration is not sorted by id.
     */
    public List<Module> createModules(ToggleManager toggleRouter) {
        List<Module> result = new ArrayList<>();
        for (ModuleIngredient ingredient : ingredients.values()) {
            result.add(ingredient.createModule(toggleRouter));
        }

        return result;
    }

    Map<String, ModuleIngredient> getIngredients() {
        return ingredients;
    }
}
