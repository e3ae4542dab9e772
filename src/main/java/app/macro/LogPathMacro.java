/*
 * Supplies the logpath macro by returning PathProvider's logs directory each time the value is
 * read.
 */
package app.macro;

import com.google.inject.Inject;

import app.storage2.PathProvider;

class LogPathMacro extends BaseMacro {

    private final PathProvider dataStore;

    @Inject
    LogPathMacro(PathProvider dataStore) {
        super("logpath");

        this.dataStore = dataStore;
    }

    @Override
    public String getValue() {
        return dataStore.getLogsDirectory();
    }
}
