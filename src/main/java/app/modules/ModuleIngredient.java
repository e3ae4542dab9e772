/*
 * Wraps one chosen module configuration, describes it as text and builds its module by reflection.
 * createModule puts the given ToggleManager in a map keyed by class and passes it to instantiate.
 * instantiate fills the constructor's parameters from that map, so a module class can only ask for
 * a ToggleManager, or for nothing.
 */
package app.modules;

import com.google.inject.AbstractModule;

import app.util2.Preconditions2;
import wifi.toggle.ToggleManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class ModuleIngredient {
    private final ModuleConfiguration moduleConfiguration;

    public ModuleIngredient(ModuleConfiguration moduleConfiguration) {
        Preconditions2.checkNotNullWithMessage(moduleConfiguration, "moduleConfiguration parameter can't be null.");
        this.moduleConfiguration = moduleConfiguration;
    }

    public AbstractModule createModule(ToggleManager toggleRouter) {
        Preconditions2.checkNotNullWithMessage(toggleRouter, "toggleRouter parameter can't be null.");
        // The raw Class key lets lookups use each parameter's declared type, so a parameter
        // declared as a supertype or subtype of ToggleManager does not match this entry.
        Map<Class, Object> dependencies = new HashMap<>();
        dependencies.put(ToggleManager.class, toggleRouter);
        return instantiate(dependencies);
    }

    /**
     * An empty vendor set and a max or min version of 0 are shown as ANY.
     */
    public String describe() {
        StringBuilder builder = new StringBuilder();
        builder.append("Module: ").append(moduleConfiguration.getModuleClass()).append('\n');
        builder.append("CompatibleVendor flavour: ")
                .append(moduleConfiguration.getVendors().isEmpty() ? "ANY" : moduleConfiguration.getVendors()).append('\n');
        // Unlike the vendors and versions, the required types are printed as they are, even when
        // empty.
        builder.append("MDM flavours: ").append(moduleConfiguration.getRequiredTypes()).append('\n');
        builder.append("CompatiblePlatform MAX version flavour: ")
                .append(moduleConfiguration.getMaxVersion() == 0 ? "ANY" : moduleConfiguration.getMaxVersion()).append('\n');
        builder.append("CompatiblePlatform MIN version flavour: ")
                .append(moduleConfiguration.getMinVersion() == 0 ? "ANY" : moduleConfiguration.getMinVersion()).append('\n');
        builder.append("Signature flavour: ").append(moduleConfiguration.isRequireCompliant()).append('\n');
        return builder.toString();
    }

    ModuleConfiguration getModuleConfiguration() {
        return moduleConfiguration;
    }

    // Fills each parameter of the module's single public constructor by its type from the dependencies.
    AbstractModule instantiate(Map<Class, Object> dependencies) {
        try {
            // getConstructors returns only public constructors, so this check fails for a module
            // with no public constructor or with more than one.
            Constructor<?>[] constructors = moduleConfiguration.getModuleClass().getConstructors();
            Preconditions2.checkState(constructors.length == 1, "Exactly one constructor required for " + moduleConfiguration.getModuleClass());
            Class<?>[] parameterTypes = constructors[0].getParameterTypes();
            Object[] parameters = new Object[parameterTypes.length];
            // With no parameters the loop is skipped and the constructor is called with an empty
            // array.
            for (int i = 0; i < parameterTypes.length; i++) {
                parameters[i] = dependencies.get(parameterTypes[i]);
                Preconditions2.checkState(parameters[i] != null,
                        "Failed to find suitable constructor for " + moduleConfiguration.getModuleClass());
            }
            return (AbstractModule) constructors[0].newInstance(parameters);
        } catch (InstantiationException e) {
            throw new IllegalStateException("Failed to instantiate " + moduleConfiguration.getModuleClass(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Failed to instantiate " + moduleConfiguration.getModuleClass(), e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to instantiate " + moduleConfiguration.getModuleClass(), e);
        }
    }
}
