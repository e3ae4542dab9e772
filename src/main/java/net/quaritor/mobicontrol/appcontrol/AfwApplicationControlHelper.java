package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Expands application list entries into the package names they name, for the Android Enterprise
 * application control (see {@link ApplicationMacroResolver}).
 */
final class AfwApplicationControlHelper {

    private AfwApplicationControlHelper() {
    }

    /**
     * @return the package names that the entry names, in order
     */
    static List<String> getMacroParseList(final String entry, final Context context) {
        return ApplicationMacroResolver.resolvePackageName(entry);
    }

    /**
     * @return the package names that the entries name, in order
     */
    static List<String> getMacroParseList(final List<String> entries, final Context context) {
        final List<String> packageNames = new ArrayList<>();
        for (String entry : entries) {
            packageNames.addAll(getMacroParseList(entry, context));
        }
        return packageNames;
    }
}
