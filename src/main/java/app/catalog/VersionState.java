package app.catalog;

/**
 * How the installed version of a catalog app compares with the catalog's version.
 */
public enum VersionState {
    NOT_INSTALLED,
    UPGRADE_AVAILABLE,
    DOWNGRADE_AVAILABLE,
    LATEST_VERSION
}
