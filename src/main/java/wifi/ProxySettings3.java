/*
 * Immutable proxy description in one of three forms: empty, host and port with an optional
 * exclusion list, or a PAC URL. The factories validate their input and then call private
 * constructors, which fill the unused fields with "" and set the port to 0 for the empty form or
 * -1 for the PAC form. equals chooses its comparison by form: empty matches empty, PAC settings
 * compare URLs only, and host settings compare host, port and the exclusion list as stored.
 */
package wifi;

import app.util2.Preconditions2;
import app.util2.StringUtils;

import java.util.regex.Pattern;

public final class ProxySettings3 {
    /**
     * Matches a comma together with any whitespace around it, so the list can be normalized in
     * getExclusionList.
     */
    private static final Pattern SEPARATOR_PATTERN = Pattern.compile("\\s*,\\s*");
    /**
     * Multiplier used to fold each field into hashCode.
     */
    private static final int HASH_SEED = 31;
    private final String host;
    private final int port;
    private final String pacUrl;
    private final String exclusionList;

    public static ProxySettings3 empty() {
        // Port 0 is what makes isEmpty true, and the validating factories reject port 0, so only
        // this factory produces the empty form.
        return new ProxySettings3("", 0);
    }

    public static ProxySettings3 create(String host, int port) {
        validateHostAndPort(host, port);
        return new ProxySettings3(host, port);
    }

    public static ProxySettings3 createWithExclusions(String host, int port, String exclusionList) {
        validateHostAndPort(host, port);
        return new ProxySettings3(host, port, exclusionList, "");
    }

    public static ProxySettings3 createFromPacUrl(String pacUrl) {
        Preconditions2.checkNotEmpty(pacUrl, "PAC URL can't be null or empty");
        return new ProxySettings3(pacUrl);
    }

    private static void validateHostAndPort(String host, int port) {
        Preconditions2.checkNotEmpty(host, "host parameter can't be null or empty.");
        // A port of 0 or below throws before any instance exists.
        Preconditions2.checkArgument(port > 0, "port should be greater than zero");
    }

    private ProxySettings3(String host, int port) {
        this(host, port, "", "");
    }

    private ProxySettings3(String host, int port, String exclusionList, String pacUrl) {
        this.host = host;
        this.port = port;
        this.pacUrl = pacUrl;
        this.exclusionList = exclusionList;
    }

    private ProxySettings3(String pacUrl) {
        this("", -1, "", pacUrl);
    }

    public String getExclusionList() {
        // Trims, then collapses the whitespace around commas: " a.com , b.com,c.com " becomes
        // "a.com,b.com,c.com".
        return SEPARATOR_PATTERN.matcher(this.exclusionList.trim()).replaceAll(",");
    }

    @Override
    public boolean equals(Object o) {
        // Object.equals is reference identity, so the same instance matches at once.
        if (super.equals(o))
            return true;

        if (o == null)
            return false;

        if (o instanceof ProxySettings3) {
            ProxySettings3 p = (ProxySettings3) o;

            if (isEmpty())
                return p.isEmpty();

            if (usesPacUrl())
                return pacUrl.equals(p.getPacUrl());

            // The exclusion list is compared as stored, not in the normalized form that
            // getExclusionList returns.
            return host.equals(p.getHost()) && port == p.getPort() && exclusionList.equals(p.exclusionList);
        }

        return false;
    }

    public String getHost() {
        return host;
    }

    public String getPacUrl() {
        return pacUrl;
    }

    public int getPort() {
        return port;
    }

    @Override
    public int hashCode() {
        // Mixes in all four fields whatever the form, guarding each reference against null.
        int result = HASH_SEED + (this.host == null ? 0 : this.host.hashCode());

        result = HASH_SEED * result + this.port;
        result = HASH_SEED * result + (this.exclusionList == null ? 0 : this.exclusionList.hashCode());
        result = HASH_SEED * result + (this.pacUrl == null ? 0 : this.pacUrl.hashCode());

        return result;
    }

    public boolean isEmpty() {
        // The factories never store a null host, so an instance is empty when it has no PAC URL
        // and its port is 0; the PAC form with port -1 is therefore not empty.
        return StringUtils.isEmpty(pacUrl) && (host == null || port == 0);
    }

    public boolean usesPacUrl() {
        return !StringUtils.isEmpty(pacUrl);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("ProxySettings");

        // When a PAC URL is set, only the URL is printed; otherwise host, port and the stored
        // exclusion list are printed.
        if (pacUrl != null && pacUrl.length() > 0) {
            sb.append("{pac Url='").append(pacUrl).append('}');
        } else {
            sb.append("{host='").append(host).append('\'').append(", port=").append(port)
                    .append(", exclusionList=").append(exclusionList).append('}');
        }

        return sb.toString();
    }
}
