package app.macro;

import app.storage2.PathProvider;

import com.google.inject.Inject;

/**
 * The package name macro
 */
class PackageNameMacro extends BaseMacro {
    // The directory provider
    private final PathProvider environment;

    /**
     * Constructor
     *
     * @param environment the environment
     */
    @Inject
    PackageNameMacro(final PathProvider environment) {
        super("pkg");
        this.environment = environment;
    }

    @Override
    public String getValue() {
        // Read on every expansion, so the current package directory is always used.
        return environment.getPkgDirectory();
    }
}
