/*
 * Turns a JSON restriction object into a MultiselectRestriction by reading its name and the string
 * elements of its Value array.
 */
package app.catalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class MultiselectRestrictionParser extends RestrictionParser {
    @Override
    public BaseRestriction parseRestriction(final JsonObject restriction) {
        final JsonElement valueInfo = restriction.get("Value");

        // A missing, null or non-array Value gives an empty selection rather than an error.
        if (valueInfo == null || valueInfo.isJsonNull() || !valueInfo.isJsonArray()) {
            return new MultiselectRestriction(readName(restriction), Collections.<String>emptyList());
        }

        final JsonArray values = valueInfo.getAsJsonArray();
        final int valuesSize = values.size();

        final List<String> selectedValues = new ArrayList<>(valuesSize);
        for (int valueIndex = 0; valueIndex < valuesSize; valueIndex++) {
            // JSON null elements become empty strings so positions are kept. For example, ["a",
            // null] gives "a" and "".
            selectedValues.add(values.get(valueIndex).isJsonNull() ? "" : values.get(valueIndex).getAsString());
        }

        return new MultiselectRestriction(readName(restriction), selectedValues);
    }
}
