/*
 * Picks, for a given API configuration, one module configuration per id and packs the picks into a
 * bundle. groupById turns a map of configurations into sets keyed by id, and the constructor keeps
 * such a map. Each buildConfiguration call walks the groups in id order and each group in its set
 * order. It keeps the first configuration that matches under each id. Later matches for an id
 * already taken are logged as ignored, and non-matching ones as incompatible.
 */
package app.modules;

import com.google.inject.AbstractModule;

import app.policy.ApiConfiguration;
import app.util2.Preconditions2;
import wifi.toggle.ToggleManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModuleAssembler {
    private static final Logger logger = LoggerFactory.getLogger(ModuleAssembler.class);

    /**
     * Held as passed, not copied, so changes the caller makes to the map show up in later builds;
     * each set must be non-empty for the id sort in buildConfiguration.
     */
    private final Map<String, Set<ModuleConfiguration>> modulesById;

    ModuleAssembler(Map<String, Set<ModuleConfiguration>> modulesById) {
        Preconditions2.checkNotNullWithMessage(modulesById, "modules parameter can't be null.");
        this.modulesById = modulesById;
    }

    /**
     * Only the keys are used, and the module classes in the values are ignored. Each id gets a
     * TreeSet, so configurations are ordered by their own compareTo, and two that compare equal
     * collapse to one. For example, keys A and B with id "x" and C with id "y" give {"x"=[A, B],
     * "y"=[C]}.
     */
    static Map<String, Set<ModuleConfiguration>> groupById(Map<ModuleConfiguration, Class<? extends AbstractModule>> map) {
        Preconditions2.checkNotNullWithMessage(map, "modules parameter can't be null.");

        Map<String, Set<ModuleConfiguration>> groupedModuleConfiguration = new HashMap<>();
        for (ModuleConfiguration config : map.keySet()) {
            Set<ModuleConfiguration> related;

            if (groupedModuleConfiguration.containsKey(config.getId())) {
                related = groupedModuleConfiguration.get(config.getId());
            } else {
                related = new TreeSet<>();
                groupedModuleConfiguration.put(config.getId(), related);
            }

            related.add(config);
        }

        return groupedModuleConfiguration;
    }

    private void addIfAccepted(ApiConfiguration apiConfiguration,
                               Map<String, ModuleIngredient> ingredients,
                               ModuleConfiguration moduleConfiguration) {
        String id = moduleConfiguration.getId();
        if (moduleConfiguration.matches(apiConfiguration)) {
            // An id already present means an earlier configuration in the walk matched first; that
            // one stays and this one is only logged. The isDebugEnabled guards keep the class name
            // lookup off the path when debug logging is off.
            if (!ingredients.containsKey(id)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("ACCEPTED     '{}' - {}", id, moduleConfiguration.getModuleClass().getSimpleName());
                }
                ingredients.put(id, createIngredient(moduleConfiguration));
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("IGNORED       '{}' - {}", id, moduleConfiguration.getModuleClass().getSimpleName());
                }
            }
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("INCOMPATIBLE '{}' - {}", id, moduleConfiguration.getModuleClass().getSimpleName());
            }
        }
    }

    private static Collection<Set<ModuleConfiguration>> sortByFirstId(Collection<Set<ModuleConfiguration>> values) {
        List<Set<ModuleConfiguration>> result = new ArrayList<>(values);
        Collections.sort(result, new Comparator<Set<ModuleConfiguration>>() {
            @Override
            public int compare(Set<ModuleConfiguration> o1, Set<ModuleConfiguration> o2) {
                // Each set is ordered by its first element's id, and an empty set makes next()
                // throw NoSuchElementException. Sorting fixes the group order regardless of how
                // the HashMap iterates.
                return o1.iterator().next().getId().compareTo(o2.iterator().next().getId());
            }
        });
        return result;
    }

    ModuleIngredient createIngredient(ModuleConfiguration moduleConfiguration) {
        return new ModuleIngredient(moduleConfiguration);
    }

    public ModuleBundle buildConfiguration(ApiConfiguration apiConfiguration) {
        logger.debug("api configuration {}", apiConfiguration);
        Map<String, ModuleIngredient> ingredients = new HashMap<>();
        for (Set<ModuleConfiguration> configurations : sortByFirstId(modulesById.values())) {
            for (ModuleConfiguration configuration : configurations) {
                addIfAccepted(apiConfiguration, ingredients, configuration);
            }
        }

        if (ToggleManager.isToggleEnabled("MC-35607")) {
            logger.debug("MC-35607 - begin");
            logger.debug("MC-35607 - API configuration: {}", apiConfiguration);

            // The TreeMap copy only orders these log lines by id; the ingredients passed on stay
            // in the unsorted HashMap.
            for (Map.Entry<String, ModuleIngredient> entry : new TreeMap<>(ingredients).entrySet()) {
                ModuleConfiguration modulesConfiguration = entry.getValue().getModuleConfiguration();
                logger.debug("MC-35607 - {}: {}", entry.getKey(), modulesConfiguration.getModuleClass().getName());
            }

            logger.debug("MC-35607 - end");
        }

        return new ModuleBundle(ingredients);
    }

    Map<String, Set<ModuleConfiguration>> getModulesById() {
        return modulesById;
    }
}
