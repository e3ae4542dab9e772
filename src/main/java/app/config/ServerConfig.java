/*
 * Bundles a server's URL, port, host, path and name as immutable values. The port is a boxed
 * Integer, so it can be null and must be checked before unboxing.
 */
package app.config;

import java.net.URL;

public class ServerConfig {
    private final URL url;
    private final Integer port;
    private final String path, name, host;

    /**
     * The arguments go in the order url, port, host, path, name, which puts host before path,
     * unlike the order of the field declarations.
     */
    public ServerConfig(URL url, Integer port, String host, String path, String name) {
        this.url = url;
        this.port = port;
        this.host = host;
        this.path = path;
        this.name = name;
    }

    public Integer getPort() {
        return port;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public URL getUrl() {
        return url;
    }
}
