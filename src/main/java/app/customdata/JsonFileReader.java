package app.customdata;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.FileReader;

public final class JsonFileReader {
    public final JsonElement parseJsonFile(String path) throws FileNotFoundException {
        // Parses the whole file; a missing file throws FileNotFoundException.
        JsonElement parse = JsonParser.parseReader(new FileReader(path));
        return parse;
    }
}
