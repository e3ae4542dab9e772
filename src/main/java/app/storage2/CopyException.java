/*
 * IOException that wraps a cause; ContentUriCopier throws it when a URI cannot be opened.
 */
package app.storage2;

import java.io.IOException;

public final class CopyException 
extends IOException {
    
    public CopyException(Throwable e) {
        super(e);
    }

}
