/*
 * Script command that recursively deletes each directory directly under the injected enterprise
 * folder whose whole name is three or more digits. Files and other directories are left alone, and
 * the result is OK whether or not anything was deleted.
 */
package commands;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.File;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.util2.FileUtils2;

public class ClearEnterpriseCommand implements CommandRunner {

    private static final Logger LOG = LoggerFactory.getLogger(ClearEnterpriseCommand.class);
    /**
     * Only whole names of at least three digits match: "123" and "0001" match, but "12" and "123a"
     * do not.
     */
    private static final String NUMBERED_FOLDER_PATTERN = "^\\d{3,}$";
    public static final String commandName = "clearenterprise";
    private final File enterpriseFolder;

    @Inject
    ClearEnterpriseCommand(@Named("enterpriseFolder") File enterpriseFolder) {
        this.enterpriseFolder = enterpriseFolder;
    }

    /**
     * Both log lines print the injected enterprise folder rather than dir, so they name that
     * folder whatever directory is passed in.
     */
    void deleteNumberedFolders(File dir) {
        LOG.debug("Attempting to delete numbered folders at {}", enterpriseFolder.getPath());
        // listFiles returns null when dir is not a directory or cannot be read, and then nothing
        // is deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // The name and isDirectory must both hold, so a plain file named "123" is kept.
                if (Pattern.matches(NUMBERED_FOLDER_PATTERN, file.getName()) && file.isDirectory()) {
                    deleteFolder(file);
                }
            }
        }
        LOG.debug("Finished deleting numbered folders at {}", enterpriseFolder.getPath());
    }

    void deleteFolder(File folder) {
        FileUtils2.deleteRecursively(folder);
    }


    @Override
    public ScriptResult execute(String[] args) {
        deleteNumberedFolders(enterpriseFolder);
        return ScriptResult.OK;
    }
}
