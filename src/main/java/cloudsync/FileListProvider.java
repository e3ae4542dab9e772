/*
 * Source of a list of string entries, fetched on each call.
 */
package cloudsync;

import java.util.List;

public interface FileListProvider {
    List<String> listFiles();
}
