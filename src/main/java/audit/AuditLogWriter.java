/*
 * Contract for a writer of audit events, with initialize, flush, restart and close lifecycle
 * calls.
 */
package audit;

import java.io.IOException;

@SuppressWarnings("PMD.FinalParameterInAbstractMethod")
public interface AuditLogWriter {
    void write(AuditEvent event);

    void close();

    void restart();

    void initialize() throws IOException, SecurityException;

    void flush();
}
