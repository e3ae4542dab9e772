package app.modules;

import com.google.inject.AbstractModule;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.util2.Preconditions2;

/**
 * Maps each configuration to one module class. Because equality ignores the module class, two
 * classes with identical annotations collide.
 */
public class ModuleRegistry {

  private final Map<ModuleConfiguration, Class<? extends AbstractModule>> registrations = new HashMap<>();

  /**
   * Registers a module class under the configuration read from its annotations.
   * Throws {@link IllegalStateException} if a module with the exact same configuration is already registered.
   *
   * @param moduleClass non-null module class
   */

  public void register(final Class<? extends AbstractModule> moduleClass) {

    Preconditions2.checkNotNull(moduleClass, "moduleClass parameter can't be null.");

    final ModuleConfiguration newModuleConfiguration = ModuleConfigurationFactory.buildConfiguration(moduleClass);

    // This catches a different class whose annotation values all match, since the module class is
    // not part of equality.
    if (this.registrations.containsKey(newModuleConfiguration)) {
      final Class<? extends AbstractModule> registeredModuleClass = registrations.get(newModuleConfiguration);

      throw new IllegalStateException(
          "Already registered module " + registeredModuleClass.getName() + " has exact same configuration as " +
              moduleClass.getName()
      );
    } else {
      registrations.put(newModuleConfiguration, moduleClass);
    }
  }

  /**
   * The read-only view reflects later registrations.
   */
  public Map<ModuleConfiguration, Class<? extends AbstractModule>> getRegistrations() {
    return Collections.unmodifiableMap(registrations);
  }
}
