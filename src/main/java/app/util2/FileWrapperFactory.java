/*
 * Creates a FileWrapper for a given File, so callers can obtain wrappers through an interface.
 */
package app.util2;

import java.io.File;

public interface FileWrapperFactory {
	FileWrapper wrap(File file);
}
