/*
 * Reads one value from a JSON file for a custom data item. The path must be set; the file is
 * parsed with Gson, and the JP parameter is evaluated against it as a JsonPath expression. A
 * missing path is an error, while a missing or unmatched JP gives an empty value.
 */
package app.customdata;

import app.util2.StringUtils;

import java.io.IOException;

import javax.inject.Inject;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;

public final class JsonDataSource implements CustomDataSchemeHandler {
    public static final Companion Companion = new Companion();
    private static final String PARAMETER_KEY = "JP";
    private final JsonFileReader jsonDataManager;

    @Inject
    public JsonDataSource(JsonFileReader jsonDataManager) {
        this.jsonDataManager = jsonDataManager;
    }

    /**
     * IOException from reading the file is wrapped in CustomDataLoadException; PathNotFoundException is turned
     * into an empty string instead.
     */
    private final String parseJsonValue(String path, String jsonPath) throws CustomDataLoadException {
        try {
            // An empty JSON path yields an empty value.
            if (StringUtils.isEmpty(jsonPath)) {
                // Thrown so the empty case shares the catch below with unmatched paths.
                throw new PathNotFoundException();
            }
            // The Gson object is written back to JSON text because JsonPath reads from a string;
            // the root must be an object.
            String json = this.jsonDataManager.parseJsonFile(path).getAsJsonObject().toString();
            // Example: for {"a":{"b":5}} and JP "$.a.b" the result is "5".
            return JsonPath.read(json, jsonPath).toString();
        } catch (IOException e) {
            throw new CustomDataLoadException("Failed to parse JSON file(IOException) " + path, e);
        } catch (PathNotFoundException e) {
            return "";
        }
    }

    private final void validateJsonConfig(CustomDataItem customDataItem) throws CustomDataLoadException {
        if (StringUtils.isEmpty(customDataItem.getPath())) {
            throw new CustomDataLoadException("File path parameter for custom data JSON is empty.");
        }
    }

    @Override
    public CustomData load(CustomDataItem config) throws CustomDataLoadException {
        validateJsonConfig(config);
        String name = config.getName();
        String path = config.getPath();
        // An absent JP gives null, which the empty check in parseJsonValue also matches.
        String parameter = config.getParameter(PARAMETER_KEY);
        return new EmptyCustomDataValue(name, parseJsonValue(path, parameter));
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
