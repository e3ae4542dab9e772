/*
 * Copies the database file named by the injected @DataFileName value from the app's database
 * location into the log folder, under the same name. getFileNames reports that name, and clear
 * deletes the copy.
 */
package app.catalog.detection;

import android.content.Context;

import agent.storage.DataFileName;
import app.storage2.PathProvider;
import app.util2.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseCollector extends LogCollector {
    private static final Logger logger = LoggerFactory.getLogger(DatabaseCollector.class);

    private final Context context;
    private final File targetFile;
    private final String databaseName;

    @Inject
    public DatabaseCollector(Context context, PathProvider environment, @DataFileName String databaseName) {
        this.context = context;
        // The target lives in the log folder and keeps the database's own name, which is the name
        // getFileNames returns.
        this.targetFile = new File(getLogDir(environment), databaseName);
        this.databaseName = databaseName;
    }

    @Override
    public void clear() {
        if (!targetFile.delete()) {
            logger.error("Unable to clean up file {}", targetFile.getPath());
        }
    }

    @Override
    public void collect() {
        // Context.getDatabasePath resolves where the database file is stored.
        File sourceFile = context.getDatabasePath(databaseName);
        try {
            // A failed copy is only logged, so getFileNames still lists the name even though no
            // copy may exist.
            StreamUtils.copyFile(sourceFile, targetFile);
        } catch (IOException e) {
            logger.error("Unable to copy file {}", sourceFile.getPath(), e);
        }

    }

    @Override
    public String getName2() {
        return "Database";
    }

    @Override
    public List<String> getFileNames() {
        return Collections.singletonList(databaseName);
    }
}
