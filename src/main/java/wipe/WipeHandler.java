package wipe;

import com.google.inject.Inject;

import java.io.File;

import app.storage2.PathProvider;
import app.util2.FileUtils2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wipes the kiosk folder: the lockdown's pages and files under the agent's kiosk directory.
 */
public class WipeHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(WipeHandler.class);

    private final PathProvider pathProvider;

    @Inject
    public WipeHandler(PathProvider pathProvider) {
        this.pathProvider = pathProvider;
    }

    /** True when the kiosk folder is gone afterwards (also when there was none). */
    public boolean wipe() {
        final File folder = new File(pathProvider.getKioskDirectory());
        if (folder.exists()) {
            FileUtils2.deleteRecursively(folder);
        }
        final boolean wiped = !folder.exists();
        LOGGER.debug("Kiosk folder {} wiped: {}", folder, wiped);
        return wiped;
    }
}
