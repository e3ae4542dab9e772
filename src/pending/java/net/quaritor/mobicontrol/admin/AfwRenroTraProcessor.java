/*
 * Applies per-package delegated scopes from AfwRenroTraStorage through DevicePolicyManagerHandler
 * when the feature "apply" message arrives, and clears them on agent wipe. apply sets each desired
 * scope, including empty scopes for packages dropped since the last apply, and records only the
 * successful ones as the new applied set. rollback only logs.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.messagebus.Filter;
import net.quaritor.mobicontrol.messagebus.Receiver;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.processor.Processor;
import net.quaritor.mobicontrol.processor.ProcessorException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Setting for assigning delegation scopes to the apps
 */
@Receiver
public class AfwRenroTraProcessor implements Processor {
    private static final Logger LOGGER = LoggerFactory.getLogger(AfwRenroTraProcessor.class);

    /**
     * An empty value stands for no scopes and parses to an empty list.
     */
    private static final String CLEAR_SCOPE = "";
    private static final String SCOPE_DELIMITER = ";";

    private final DevicePolicyManagerHandler policyManager;
    private final AfwRenroTraStorage renroTraStorage;

    @Inject
    public AfwRenroTraProcessor(final DevicePolicyManagerHandler policyManager,
                                     final AfwRenroTraStorage renroTraStorage) {
        this.policyManager = policyManager;
        this.renroTraStorage = renroTraStorage;
    }

    /**
     * For example, "a;b" gives [a, b] and "" gives an empty list; without the isEmpty check, split
     * would return [""], a one-element list. The Arrays.asList result is fixed-size.
     */
    private static List<String> parseSemiColonListToStringList(final String value) {
        List<String> result = new ArrayList<>();
        if (!value.isEmpty()) {
            result = Arrays.asList(value.split(SCOPE_DELIMITER));
        }

        return result;
    }

    @Subscribe(@Filter(action = "apply", value = "net.quaritor.mobicontrol.feature"))
    @Override
    public void apply() throws ProcessorException {

        // Process scopes
        Map<String, String> scopesApplied = new HashMap<>();

        // Packages applied before but no longer configured come back mapped to the empty string,
        // so they receive an empty scope list.
        Map<String, String> scopes = renroTraStorage.getScopesToApplyForEachPackage();
        for (Map.Entry<String, String> entry : scopes.entrySet()) {
            String packageName = entry.getKey();
            String scope = entry.getValue();

            List<String> delegatedScopes = parseSemiColonListToStringList(scope);
            // Packages whose call fails are left out of scopesApplied, so they are not recorded as
            // applied.
            if (policyManager.setDelegatedScopes(packageName, delegatedScopes)) {
                scopesApplied.put(packageName, scope);
            }
        }

        // The backup replaces the whole applied section and skips empty scopes, so a package whose
        // scopes were just cleared drops out of the applied set.
        renroTraStorage.backupAppliedAppScopes(scopesApplied);
    }

    @Override
    @Subscribe(@Filter(action = "rollback", value = "net.quaritor.mobicontrol.feature"))
    public void rollback() {
        LOGGER.debug("ignored");
    }

    @Override
    @Subscribe(@Filter("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() {
        // Only packages recorded as applied are cleared; configured packages that were never
        // applied are left alone.
        Map<String, String> scopes = renroTraStorage.getAppsWithAppliedSettings();
        for (Map.Entry<String, String> entry : scopes.entrySet()) {
            String packageName = entry.getKey();
            List<String> delegatedScopes = parseSemiColonListToStringList(CLEAR_SCOPE);

            // A false result is only logged, and the wipe continues with the remaining packages.
            if (!policyManager.setDelegatedScopes(packageName, delegatedScopes)) {
                LOGGER.debug("{} already removed", packageName);
            }
        }
    }
}
