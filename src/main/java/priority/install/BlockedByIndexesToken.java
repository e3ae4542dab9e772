/*
 * Gson type token for reading a JSON array as a list of integers.
 */
package priority.install;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class BlockedByIndexesToken extends TypeToken<List<? extends Integer>> {
    BlockedByIndexesToken() {
    }
}
