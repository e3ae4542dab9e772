/*
 * Reads, for each directory path, the extra names a listing should probe. They come from a secure
 * setting keyed by rc_expected_files together with that path.
 */
package app.remotecontrol.filelist;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import app.settings.SecureSettingsStorage;
import app.settings.SettingsKey;

public class ExpectedFilesStorage {

  private final static String EXPECTED_FILES_KEY = "rc_expected_files";

  private final SecureSettingsStorage preferences;

  @Inject
  ExpectedFilesStorage(SecureSettingsStorage preferences) {
    this.preferences = preferences;
  }

  /**
   * Returns a new mutable set on every call, and FileLister adds its built-in names to it. An
   * unset or empty value gives an empty set. A value of "a|b|a" splits on the literal bar and
   * gives {a, b}.
   */
  protected Set<String> getExpectedFiles(String path) {
    String files = preferences.getValue(SettingsKey.create(
        EXPECTED_FILES_KEY,
        path
    )).asString().or("");
    if (files.isEmpty()) {
      return new HashSet<String>();
    }
    return new HashSet<String>(Arrays.asList(files.split("\\|")));
  }
}
