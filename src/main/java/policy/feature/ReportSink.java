/*
 * Accepts batches of report strings and flushes them on demand.
 */
package policy.feature;

import java.util.Set;

public interface ReportSink {

    void submit(Set<String> reports);

    void flush();
}
