/*
 * Supplies the mc macro value by looking up the APP_NAME string through StringRetriever on every
 * read, rather than storing it at construction.
 */
package app.macro;

import com.google.inject.Inject;

import strings.StringKey;
import strings.StringRetriever;

class AppNameMacro extends BaseMacro {

    private final StringRetriever appInfoProvider;

    @Inject
    public AppNameMacro(StringRetriever appInfoProvider) {
        super("mc");

        this.appInfoProvider = appInfoProvider;
    }

    @Override
    public String getValue() {
        return appInfoProvider.getString(StringKey.APP_NAME);
    }
}
