package serialization;

import java.io.IOException;
import java.io.ObjectOutput;

/**
 * An entry of a scan session that writes itself to the session's stream; each implementer reads
 * itself back with its own static readFrom.
 */
public interface ExternalSerializable {

    void writeExternal(ObjectOutput output) throws IOException;
}
