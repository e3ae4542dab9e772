/*
 * Processor types named in the package header. forName delegates the name lookup to Enums.lookup.
 */
package app.pcg;

import com.google.common.base.Optional;

import app.util2.Enums;

/**
 * Processor types.
 *
 */
public enum PackageProcessor {
    ARM, X86, ALL;

    public static Optional<PackageProcessor> forName(String processorString) {
        return Enums.lookup(PackageProcessor.class, processorString);
    }
}
