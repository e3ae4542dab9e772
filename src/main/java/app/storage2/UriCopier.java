/*
 * Contract for copying the content behind a URI string into a file path.
 */
package app.storage2;

import java.io.IOException;

public interface UriCopier {

    void copyUriToFile(String uri, String pathName)
        throws IOException ;
    
}
