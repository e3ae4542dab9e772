package request.factory;

import net.elrora.UidUsageReport;

/**
 * Builds a new usage report each time it is called.
 */
public interface RequestFactory {
    /**
     * Method depict content of request.
     * @return Concrete type of report.
     */
    UidUsageReport create();
}
