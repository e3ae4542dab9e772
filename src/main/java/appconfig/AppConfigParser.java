/*
 * Converts org.json objects into TypedStore bundles, either copying values (toBundle) or producing
 * a bundle of the same keys holding blank defaults (toResetBundle). Each key's handling is chosen
 * by the simple class name of its value, so only String, Integer, Boolean, JSONObject and
 * JSONArray values are written and others are logged and skipped. Arrays are typed by their first
 * element: string arrays and object arrays are handled, and object arrays recurse element by
 * element. Every object, nested ones included, gets a fresh bundle from the injected provider.
 */
package appconfig;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.uri.TypedStore;

@Singleton
public class AppConfigParser {

    /**
     * Matched against getClass().getSimpleName() of each value, so they must equal the runtime
     * class names exactly.
     */
    private static final String STRING_TYPE = "String";
    private static final String INTEGER_TYPE = "Integer";
    private static final String BOOLEAN_TYPE = "Boolean";
    private static final String JSON_OBJECT_TYPE = "JSONObject";
    private static final String JSON_ARRAY_TYPE = "JSONArray";

    private static final Logger logger = LoggerFactory.getLogger(AppConfigParser.class);

    private final Provider<TypedStore> bundleProvider;

    @Inject
    public AppConfigParser(Provider<TypedStore> bundleProvider) {
        this.bundleProvider = bundleProvider;
    }

    /**
     * Converts each element with toBundle, keeping order; every element must be a JSONObject,
     * since the cast throws ClassCastException otherwise.
     */
    private TypedStore[] toBundleArray(JSONArray array) throws JSONException {
        TypedStore[] bundleArray = new TypedStore[array.length()];
        for (int i = 0; i < array.length(); ++i) {
            JSONObject obj = (JSONObject) array.get(i);
            bundleArray[i] = toBundle(obj);
        }
        return bundleArray;
    }

    /**
     * Same walk as toBundleArray but builds reset bundles, so an array of N objects yields N
     * blanked bundles with the original keys.
     */
    private TypedStore[] toResetBundleArray(JSONArray array) throws JSONException {
        TypedStore[] bundleArray = new TypedStore[array.length()];
        for (int i = 0; i < array.length(); ++i) {
            JSONObject obj = (JSONObject) array.get(i);
            bundleArray[i] = toResetBundle(obj);
        }
        return bundleArray;
    }

    /**
     * The first element decides the type for the whole array, so the caller must pass a non-empty
     * array; toBundle checks length > 0 first. Arrays of Integer or Boolean fall to the default
     * branch and the key is not written.
     */
    private void putArray(JSONArray array, String key, TypedStore bundle) throws JSONException {
        Gson gson = new Gson();
        String arrayObjectType = array.get(0).getClass().getSimpleName();
        switch (arrayObjectType) {
            case STRING_TYPE:
                // Gson parses the array's JSON text back into a String[], e.g. ["a","b"] becomes
                // {"a","b"}.
                bundle.putStringArray(key, gson.fromJson(String.valueOf(array), String[].class));
                break;
            case JSON_OBJECT_TYPE:
                bundle.putStoreArray(key, toBundleArray(array));
                break;
            default:
                logger.debug("RestrictionType not supported. Skipping key : {}", key);
        }
    }

    private void resetArray(JSONArray array, String key, TypedStore bundle) throws JSONException {
        String arrayObjectType = array.get(0).getClass().getSimpleName();
        switch (arrayObjectType) {
            case STRING_TYPE:
                // A string array is reset to a one-element array holding an empty string, whatever
                // its original length: ["a","b","c"] becomes [""].
                bundle.putStringArray(key, new String[]{""});
                break;
            case JSON_OBJECT_TYPE:
                bundle.putStoreArray(key, toResetBundleArray(array));
                break;
            default:
                logger.debug("RestrictionType not supported. Skipping to reset key : {}", key);
        }
    }

    public TypedStore toBundle(JSONObject jsonObject) throws JSONException {
        final TypedStore bundle = bundleProvider.get();

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            var obj = jsonObject.get(key);
            // Numbers whose runtime class is not Integer, such as Long or Double, do not match
            // INTEGER_TYPE and are skipped.
            String type = obj.getClass().getSimpleName();
            switch (type) {
                case STRING_TYPE:
                    bundle.putString(key, (String) obj);
                    break;
                case INTEGER_TYPE:
                    bundle.putInt(key, (Integer) obj);
                    break;
                case BOOLEAN_TYPE:
                    bundle.putBoolean(key, (Boolean) obj);
                    break;
                case JSON_ARRAY_TYPE:
                    JSONArray array = (JSONArray) obj;
                    // Empty arrays are skipped because putArray reads element 0; the key is then
                    // absent from the bundle.
                    if (array.length() > 0) {
                        putArray(array, key, bundle);
                        break;
                    }
                    break;
                case JSON_OBJECT_TYPE:
                    JSONObject jsonObj = (JSONObject) obj;
                    bundle.putStore(key, toBundle(jsonObj));
                    break;
                default:
                    logger.debug("RestrictionType not supported. Skipping key : {}", key);

            }
        }

        return bundle;
    }

    /**
     * Builds a bundle with the same top-level keys as the input but default values: empty string,
     * 0, false, blanked arrays, and null for nested objects.
     */
    public TypedStore toResetBundle(JSONObject jsonObject) throws JSONException {
        final TypedStore bundle = bundleProvider.get();

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            var obj = jsonObject.get(key);
            String type = obj.getClass().getSimpleName();
            switch (type) {
                case STRING_TYPE:
                    bundle.putString(key, "");
                    break;
                case INTEGER_TYPE:
                    bundle.putInt(key, 0);
                    break;
                case BOOLEAN_TYPE:
                    bundle.putBoolean(key, false);
                    break;
                case JSON_ARRAY_TYPE:
                    JSONArray array = (JSONArray) obj;
                    if (array.length() > 0) {
                        resetArray(array, key, bundle);
                        break;
                    }
                    break;
                case JSON_OBJECT_TYPE:
                    // Only top level JSONObject Key is set to null to reset its contents.
                    bundle.putStore(key, null);
                    break;
                default:
                    logger.debug("RestrictionType not supported. Skipping to reset key : {}", key);

            }
        }

        return bundle;
    }
}
