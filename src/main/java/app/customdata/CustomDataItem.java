/*
 * Holds one parsed custom data definition: its name, scheme, path and query parameters, as built
 * by CustomDataUriParser. Value equality covers all four fields, and the scheme string maps to a
 * FILE or STORED kind through a fixed table.
 */
package app.customdata;

import java.util.Map;
import java.util.Objects;

public class CustomDataItem {

    private final String name;
    private final String scheme;
    private final String path;
    private final Map<String, String> parameters;

    public CustomDataItem(final String name,
                          final String scheme,
                          final String path,
                          final Map<String, String> parameters) {
        this.name = name;
        this.scheme = scheme;
        this.path = path;
        this.parameters = parameters;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null for a parameter that was not in the query.
     */
    public String getParameter(final String parameterName) {
        return parameters.get(parameterName);
    }

    public String getPath() {
        return path;
    }

    public String getScheme() {
        return scheme;
    }

    /**
     * The lookup is case-sensitive on the raw scheme, so "INI" gives FILE while "ini" or any
     * unlisted scheme gives null.
     */
    public Scheme getSchemeType() {
        return SCHEME_TYPES.get(scheme);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        CustomDataItem customDataItem = (CustomDataItem) o;
        return Objects.equals(name, customDataItem.name)
                && Objects.equals(scheme, customDataItem.scheme)
                && Objects.equals(path, customDataItem.path)
                && Objects.equals(parameters, customDataItem.parameters);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, scheme, path, parameters);
    }

    @Override
    public String toString() {
        return "CustomDataConfig{"
                + "name='" + name + '\''
                + ", scheme='" + scheme + '\''
                + ", path='" + path + '\''
                + ", parameters=" + parameters
                + '}';
    }

    /**
     * FILE covers the INI, XML and JSON schemes, and STORED covers CONTENT.
     */
    public enum Scheme {
        FILE,
        STORED;
    }

    /**
     * Immutable table built by MapUtil; its keys match the scheme handler keys bound in
     * CustomDataModule.
     */
    private static final Map<String, Scheme> SCHEME_TYPES = MapUtil.mapOf("INI", Scheme.FILE, "XML", Scheme.FILE, "JSON", Scheme.FILE, "CONTENT", Scheme.STORED);
}
