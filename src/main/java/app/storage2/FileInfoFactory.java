/*
 * Default FileWrapperFactory: wraps each given File in a new FileWrapper.
 */
package app.storage2;

import app.util2.FileWrapper;
import app.util2.FileWrapperFactory;

import java.io.File;

public class FileInfoFactory 
implements FileWrapperFactory {

    @Override
    public FileWrapper wrap(File filepath) {
        return new FileWrapper(filepath);
    }
    
}
