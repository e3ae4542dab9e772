/*
 * Holds the state ids a package depends on and builds lists of such dependencies from JSON or from
 * a key-value package description, and writes them back to JSON. The static methods delegate to
 * the single Companion instance in factory, which does the work; Gson writes the stateIds field,
 * and DependencyListToken supplies the generic list type for parsing.
 */
package packager;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.util2.KeyValueStore;
import app.util2.ParseUtils;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

public final class PackageDependency2 {

    public static final Companion factory = new Companion();
    private final List<String> stateIds;

    public PackageDependency2(List<String> stateIds) {
        this.stateIds = stateIds;
    }

    public static final List<PackageDependency2> fromJson(String json) {
        return factory.fromJson(json);
    }

    public static final List<PackageDependency2> fromDescription(KeyValueStore keyValueStore) {
        return factory.fromDescription(keyValueStore);
    }

    public static final String toJson2(List<PackageDependency2> list) {
        return factory.toJson3(list);
    }

    public final List<String> getStateIds() {
        return this.stateIds;
    }

    public static final class Companion {
        private Companion() {
        }

        public final List<PackageDependency2> fromJson(String json) {
            // An absent parse result becomes a new empty ArrayList, so callers never get null from
            // here.
            Optional<List<PackageDependency2>> paramList = ParseUtils.fromJsonType(new PackageDependency2.Companion.DependencyListToken().getType(), json);
            if (paramList.isPresent()) {
                Object object = paramList.get();
                return (List) object;
            }
            return new ArrayList();
        }

        public final List<PackageDependency2> fromDescription(KeyValueStore desc) {
            List<PackageDependency2> dependencies;
            Iterable<String> keys = desc.keys();
            ArrayList<String> stateKeys = new ArrayList<>();
            for (String key : keys) {
                // The prefix match ignores case, so "States1", "statesA" and "STATES" all count;
                // one dependency is built per matching key, in the order desc.keys() yields them.
                if (StringsKt.startsWith(key, "States", true)) {
                    stateKeys.add(key);
                }
            }
            List<String> allStates = stateKeys;
            if (allStates.isEmpty()) {
                // With no matching keys the result is an immutable empty list, while any match
                // gives a mutable ArrayList.
                dependencies = CollectionsKt.emptyList();
            } else {
                dependencies = new ArrayList<>();
                for (String stateKey : allStates) {
                    CharSequence stateText = desc.getString(stateKey);
                    List<String> stateIds = null;
                    // blank values count as having no states
                    if (stateText != null && stateText.length() > 0) {
                        // Splits on '&' with no limit and keeps empty parts: "a&b" gives ["a","b"]
                        // and "a&&b" gives ["a","","b"].
                        stateIds = StringsKt.split(stateText, new char[]{'&'}, false, 0);
                    }
                    if (stateIds == null) {
                        stateIds = CollectionsKt.emptyList();
                    }
                    dependencies.add(new PackageDependency2(stateIds));
                }
            }
            return dependencies;
        }

        public final String toJson3(List<PackageDependency2> dependencies) {
            // A new Gson is made per call; each element is written as an object holding its
            // stateIds array.
            return new Gson().toJson(dependencies);
        }

        /**
         * Subclassing TypeToken keeps the List<PackageDependency2> type at runtime, so the JSON
         * parser builds dependency objects rather than raw maps.
         */
        public final class DependencyListToken extends TypeToken<List<PackageDependency2>> {
            DependencyListToken() {
            }
        }
    }
}
