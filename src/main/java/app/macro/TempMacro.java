package app.macro;

import app.storage2.PathProvider;

import com.google.inject.Inject;

/**
 * The temp directory
 */
class TempMacro extends BaseMacro {
    // The directory provider
    private final PathProvider environment;

    /**
     * Constructor
     *
     * @param environment the environment
     */
    @Inject
    TempMacro(final PathProvider environment) {
        super("tmp");
        this.environment = environment;
    }

    @Override
    public String getValue() {
        // Read on every expansion, so the current tmp directory is always used.
        return environment.getTmpDirectory();
    }
}
