/*
 * Reads one value from an INI file for a custom data item. Path, section (SC) and key (NM) must
 * all be present; the file is then parsed, and the section and key are looked up ignoring case.
 */
package app.customdata;

import app.agent.IniParser;
import app.settings.SettingsKey;
import app.util2.StringUtils;

import java.io.IOException;

/**
 * Processes INI custom data entries with the parameters:
 * <pre>
 *  SC=SectionName
 *  NM=KeyName
 * </pre>
 */
public class IniDataSource implements CustomDataSchemeHandler {

  static final String SECTION_PARAM = "SC";
  static final String KEY_PARAM = "NM";

  private static String readIniValue(final String file,
                                     final String section,
                                     final String key) throws IOException {
    // The file is parsed again on every load, and a section or key that is not found gives an
    // empty string rather than an error.
    final String ret = IniParser.parseIniFile(file).getStringIgnoreCase(SettingsKey.of(section, key).format());
    return null == ret ? "" : ret;
  }

  private static void validateIniConfig(final CustomDataItem customDataItem)
      throws CustomDataLoadException {

    // Checks run in order, so the first missing piece decides the message.
    if (StringUtils.isEmpty(customDataItem.getPath())) {
      throw new CustomDataLoadException("File path parameter for custom data INI is empty.");
    }

    if (StringUtils.isEmpty(customDataItem.getParameter(SECTION_PARAM))) {
      throw new CustomDataLoadException("Section name for INI file is empty.");
    }

    if (StringUtils.isEmpty(customDataItem.getParameter(KEY_PARAM))) {
      throw new CustomDataLoadException("Key name for INI file is empty.");
    }
  }

  @Override
  public CustomData load(final CustomDataItem customDataItem)
          throws CustomDataLoadException {

    validateIniConfig(customDataItem);

    try {
      return new EmptyCustomDataValue(customDataItem.getName(),
              readIniValue(customDataItem.getPath(),
                      customDataItem.getParameter(SECTION_PARAM),
                      customDataItem.getParameter(KEY_PARAM)));
    } catch (IOException e) {
      // Every IOException, not only a bad path, is reported with this message and the path.
      throw new CustomDataLoadException("Failed to read custom data value from invalid path: " + customDataItem.getPath(), e);
    }
  }
}
