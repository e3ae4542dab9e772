/*
 * Supplies the appdata macro value by asking PathProvider for the data directory each time it is
 * read; nothing is cached in this class.
 */
package app.macro;

import com.google.inject.Inject;

import app.storage2.PathProvider;

/**
 * Exports $appdata$ macro for agent data directory.
 */
public class AppDataMacro extends BaseMacro {

    private final PathProvider dataStore;

    @Inject
    AppDataMacro(PathProvider dataStore) {
        super("appdata");

        this.dataStore = dataStore;
    }

    @Override
    public String getValue() {
        return dataStore.getDataDirectory();
    }
}
