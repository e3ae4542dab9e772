/*
 * Installs or removes a plugin by package name; CopeProfileModule swaps the no-op default for
 * PluginInstallerBridge.
 */
package afw.cope;

public interface PluginInstaller {
    void installPlugin(String packageName);

    void removePlugin(String packageName);
}
