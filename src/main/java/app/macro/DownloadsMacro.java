/*
 * Expands %downloads%, matched in any case, to the absolute path of the downloads directory from
 * the path provider.
 */
package app.macro;

import app.storage2.PathProvider;

import com.google.inject.Inject;

public final class DownloadsMacro extends BaseMacro {
    private final PathProvider environment;

    @Inject
    public DownloadsMacro(final PathProvider environment) {
        super("downloads");
        this.environment = environment;
    }

    @Override
    public String getValue() {
        return this.environment.getDownloadsDirectory().getAbsolutePath();
    }
}
