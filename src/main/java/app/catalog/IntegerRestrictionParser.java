/*
 * Builds an IntegerRestriction from a JSON object, taking its int from the Value key.
 */
package app.catalog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class IntegerRestrictionParser extends RestrictionParser {
    @Override
    public BaseRestriction parseRestriction(JsonObject snapshot) {
        int firstValue = 0;
        JsonElement info = snapshot.get("Value");
        // A missing key and a JSON null both leave the value at 0. A value that Gson cannot read
        // as an int makes getAsInt throw.
        if (info != null && info.isJsonNull() != true) {
            firstValue = info.getAsInt();
        }

        return new IntegerRestriction(readName(snapshot),firstValue);
    }
}
