/*
 * Contract for opening an InputStream from a string argument, which may fail with IOException.
 */
package app.util2;

import java.io.IOException;
import java.io.InputStream;

public interface StreamOpener
{
	InputStream open(String partial) throws IOException;
}
