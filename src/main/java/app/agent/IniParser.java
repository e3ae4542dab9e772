package app.agent;

import com.google.common.base.Optional;

import app.settings.SettingsKey;
import app.util2.FileUtils2;
import app.util2.KeyValueStore;
import app.util2.StreamUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.AbstractMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Generic INI file parser.
 * Parses the INI file and returns its contents as a KeyValueStore keyed by section and setting name.
 */
public final class IniParser {
    static final String INI_EXTENSION = ".ini";
    private static final int BUFFER_SIZE = 8192;

    private IniParser() {
    }

    /**
     * Reads lines until readLine returns null. Lines starting with ';' and blank lines are
     * skipped.
     */
    static KeyValueStore parseIni(String encoding, InputStream in) throws IOException {
        KeyValueStore parsedSettings = new KeyValueStore();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, encoding), BUFFER_SIZE);
        try {
            String line = reader.readLine();
            String currentSection = null;
            while (Optional.fromNullable(line).isPresent()) {
                String trimmedLine = line.trim();
                // Drops any single character that precedes '[' in second position, such as a
                // leading BOM before "[Section]".
                if (trimmedLine.length() > 1 && trimmedLine.charAt(1) == '[') { // Remove UTF8 bom
                    trimmedLine = trimmedLine.substring(1);
                }

                // ignore empty lines or lines with comments
                if (trimmedLine.length() > 0 && trimmedLine.charAt(0) != ';') {
                    // A header needs both brackets after trimming. "[]" gives an empty section,
                    // and its keys are dropped.
                    if (isSectionHeader(trimmedLine)) {
                        currentSection = trimmedLine.substring(1, trimmedLine.length() - 1);
                    } else if (currentSection != null && currentSection.length() != 0) {
                        Map.Entry<String, String> keyValue = parseKeyValue(trimmedLine, currentSection);
                        // A line without a value yields an entry whose key and value are both
                        // null, and it is passed on as is.
                        parsedSettings.putString(keyValue.getKey(), keyValue.getValue());
                    }
                }
                line = reader.readLine();
            }
        } finally {
            // This closes the caller's stream too, so callers using try-with-resources close it a
            // second time.
            StreamUtils.closeQuietly(reader);
            StreamUtils.closeQuietly(in);
        }
        return parsedSettings;
    }

    private static boolean isSectionHeader(CharSequence line) {
        return line.charAt(0) == '[' && line.charAt(line.length() - 1) == ']';
    }

    private static Map.Entry<String, String> parseKeyValue(String line, String sectionName) {
        // StringTokenizer skips empty tokens for the key, and the value is the rest of the line
        // after the first '=' that follows it. "a=b=c" gives value "b=c", "a==b" gives "=b", and
        // "=v" gives key "v" with no value, so a null entry.
        StringTokenizer tokenizer = new StringTokenizer(line, "=");
        AbstractMap.SimpleImmutableEntry<String, String> nullEntry =
                new AbstractMap.SimpleImmutableEntry<String, String>(null, null);
        if (tokenizer.hasMoreTokens()) {
            final String key = tokenizer.nextToken().trim();
            if (!tokenizer.hasMoreTokens()) {
                return nullEntry;
            }
            String value = tokenizer.nextToken("").substring(1).trim();
            // Stored keys combine the section and the name through SettingsKey.format.
            SettingsKey formattedKey = SettingsKey.of(sectionName, key);
            return new AbstractMap.SimpleImmutableEntry<String, String>(formattedKey.format(), value);
        }
        return nullEntry;
    }


    public static KeyValueStore parseIniFile(String path) throws IOException {
        // The encoding is detected from the path before the file is opened for parsing.
        String encoding = FileUtils2.detectFileEncoding(path);
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return parseIni(encoding, in);
        }
    }
}
