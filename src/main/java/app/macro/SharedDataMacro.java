/*
 * Supplies the shareddata macro by returning PathProvider's shared directory, looked up again on
 * each read so this class holds no copy.
 */
package app.macro;

import com.google.inject.Inject;

import app.storage2.PathProvider;

/**
 * Exports $shareddata$ macro for agent shared data directory.
 */
class SharedDataMacro extends BaseMacro {

    private final PathProvider dataStore;

    @Inject
    SharedDataMacro(PathProvider dataStore) {
        super("shareddata");

        this.dataStore = dataStore;
    }

    @Override
    public String getValue() {
        return dataStore.getSharedDirectory();
    }
}
