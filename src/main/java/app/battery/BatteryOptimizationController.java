package app.battery;

/**
 * Optimizer related operations.
 */
public interface BatteryOptimizationController {
    /**
     * Stop excluding a package from battery optimization.
     *
     * @param packageName The full name of package.
     */
    void removeFromWhitelist(String packageName);

    /**
     * Whether package is excluded from battery optimization.
     *
     * @param packageName The full name of package
     * @return true if the package is excluded from battery optimization
     */
    boolean isWhitelisted(String packageName);

    /**
     * Start excluding a package from battery optimization.
     *
     * @param packageName The full name of package.
     * @throws BatteryOptimizationException if the package could not be excluded
     */
    void addToWhitelist(String packageName) throws BatteryOptimizationException;
}
