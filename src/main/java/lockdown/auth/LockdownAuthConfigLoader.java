/*
 * Loads a lockdown authentication config by reading a named file from the kiosk auth directory and
 * deserialising it with Gson. An empty read and malformed JSON both give null. The reader also
 * returns empty text for missing or unreadable files.
 */
package lockdown.auth;

import com.google.gson.Gson;

import app.lockdown.LockdownAuthConfigModel;
import app.storage2.PathProvider;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.google.gson.JsonSyntaxException;

public final class LockdownAuthConfigLoader {
    private final LockdownConfigFileReader reader;
    private final PathProvider environment;

    @Inject
    public LockdownAuthConfigLoader(LockdownConfigFileReader lockdownAuthConfigReader, PathProvider environment) {
        this.reader = lockdownAuthConfigReader;
        this.environment = environment;
    }

    public LockdownAuthConfigModel loadConfig(String fileName) {
        try {
            // The file name is appended to the directory string with no separator added, so the
            // two must join into a valid path.
            String fileContent = reader.readFileContent(environment.getKioskAuthDirectory() + fileName);
            if (fileContent.length() == 0)
                return null;

            // Only JsonSyntaxException is caught here; other runtime failures from Gson reach the
            // caller.
            return new Gson().fromJson(fileContent, LockdownAuthConfigModel.class);
        } catch (JsonSyntaxException e) {
            log.error("Error while parsing lockdown auth configuration", e);
            return null;
        }
    }

    private static final Logger log = LoggerFactory.getLogger(LockdownAuthConfigLoader.class);
}
