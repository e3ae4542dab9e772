/*
 * Wires a StrictModeEnforcer to the application's manifest meta-data and the default strict mode
 * action.
 */
package app.bootstrap;

import android.content.Context;

public final class StrictModeEnforcerFactory {

    private StrictModeEnforcerFactory() {
    }

    public static StrictModeEnforcer createEnforcer(Context context) {
        return new StrictModeEnforcer(new ApplicationMetaDataReader(context), new DefaultStrictModeAction());
    }
}
