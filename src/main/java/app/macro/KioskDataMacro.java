/*
 * Supplies the kioskdata macro by returning PathProvider's kiosk directory, queried again on every
 * read with no caching in this class.
 */
package app.macro;

import com.google.inject.Inject;

import app.storage2.PathProvider;

/**
 * Exports $kioskdata$ macro for kiosk data directory.
 */
class KioskDataMacro extends BaseMacro {

    private final PathProvider dataStore;

    @Inject
    KioskDataMacro(PathProvider dataStore) {
        super("kioskdata");

        this.dataStore = dataStore;
    }

    @Override
    public String getValue() {
        return dataStore.getKioskDirectory();
    }
}
