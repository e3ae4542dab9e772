/*
 * Pair of blocklist and allowlist held as unmodifiable views. Changes the owner makes to the
 * original collections still show through, and each getter wraps the view again. A null argument
 * throws NullPointerException.
 */
package web.filter;

import java.util.Collection;
import java.util.Collections;

public class UrlListSnapshot {
    private final Collection<String> blocklist;
    private final Collection<String> allowlist;

    public UrlListSnapshot(Collection<String> blocklist, Collection<String> allowlist) {
        this.blocklist = Collections.unmodifiableCollection(blocklist);
        this.allowlist = Collections.unmodifiableCollection(allowlist);
    }

    public Collection<String> getBlocklist() {
        return Collections.unmodifiableCollection(blocklist);
    }

    public Collection<String> getAllowlist() {
        return Collections.unmodifiableCollection(allowlist);
    }
}
