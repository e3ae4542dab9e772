package app.jfif;

import com.drew.metadata.TagDescriptor;

/**
 * Describes the tags of a {@link JfifDirectory} (written from its one caller, the directory's
 * constructor): the metadata library's default descriptions of the stored values.
 */
public class JfifDescriptor extends TagDescriptor<JfifDirectory> {
    public JfifDescriptor(JfifDirectory directory) {
        super(directory);
    }
}
