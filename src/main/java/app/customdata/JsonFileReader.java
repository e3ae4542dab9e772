/*
 * Parses a JSON file from disk into a Gson tree, closing the reader even when parsing throws and
 * ignoring errors from close.
 */
package app.customdata;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public final class JsonFileReader {
    public final JsonElement parseJsonFile(String path) throws FileNotFoundException {
        // A missing file throws FileNotFoundException here, before the try.
        FileReader reader = new FileReader(path);
        try {
            return JsonParser.parseReader(reader);
        } finally {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
    }
}
