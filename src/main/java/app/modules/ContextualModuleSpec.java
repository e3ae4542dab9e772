package app.modules;

import android.content.Context;

import com.google.inject.AbstractModule;

import app.util2.DatabaseLocation;
import app.util2.FileLocation;
import app.util2.Preconditions2;
import wifi.toggle.ToggleManager;

import java.util.HashMap;
import java.util.Map;

/**
 * This is an extension of {@link ModuleIngredient} designed for modules, whose constructors require
 * some contextual parameters like {@link Context}.
 * The contextual parameters can be provided through the {@link #createModule(Context, ToggleManager)} method.
 */
public class ContextualModuleSpec extends ModuleIngredient {
    public ContextualModuleSpec(ModuleConfiguration configuration) {
        super(configuration);
    }

    public AbstractModule createModule(Context context, ToggleManager toggleRouter) {
        // Both checks run before any parameter is stored, so a null argument fails here rather
        // than during instantiation.
        Preconditions2.checkNotNullWithMessage(context, "context parameter can't be null.");
        Preconditions2.checkNotNullWithMessage(toggleRouter, "toggleRouter parameter can't be null.");
        final Map<Class, Object> parameters = new HashMap<>();
        parameters.put(ToggleManager.class, toggleRouter);
        parameters.put(Context.class, context);
        // A new settings location is built on every call and stored under FileLocation next to the
        // Context and toggle manager.
        parameters.put(FileLocation.class, new DatabaseLocation("settings", context));
        return instantiate(parameters);
    }
}
