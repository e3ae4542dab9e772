package snapshot;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One record as a JSON object (the content library's file rows and metadata): strings, numbers and
 * flags by name; toString gives the JSON text.
 */
public final class DeviceSnapshot {
    private final JSONObject values = new JSONObject();

    public void putString(String name, String value) {
        put(name, value);
    }

    public void putNumber(String name, Number value) {
        put(name, value);
    }

    public void putBoolean(String name, boolean value) {
        put(name, value);
    }

    private void put(String name, Object value) {
        try {
            values.put(name, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
