package net.quaritor.mobicontrol.appcontrol;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves one entry of an application list into package names. An entry may name several
 * packages, separated by commas or semicolons; a blank entry names none.
 */
public final class ApplicationMacroResolver {

    private static final String SEPARATORS = "[,;]";

    private ApplicationMacroResolver() {
    }

    /**
     * @return the package names the entry names, in order, trimmed; empty for a null or blank entry
     */
    public static List<String> resolvePackageName(final String entry) {
        final List<String> packageNames = new ArrayList<>();
        if (entry == null) {
            return packageNames;
        }
        for (String name : entry.split(SEPARATORS)) {
            final String trimmed = name.trim();
            if (!trimmed.isEmpty()) {
                packageNames.add(trimmed);
            }
        }
        return packageNames;
    }
}
