/*
 * Abstracts lookup of a named configuration value that may be absent.
 */
package app.bootstrap;

import com.google.common.base.Optional;

public interface MetaDataReader {
    Optional<String> getMetaData(String name);
}
