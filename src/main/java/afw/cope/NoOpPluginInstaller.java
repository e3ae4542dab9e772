/*
 * Default PluginInstaller from CopeModuleBase; both methods ignore the package name and do
 * nothing.
 */
package afw.cope;

public class NoOpPluginInstaller implements PluginInstaller {


    @Override
    public void installPlugin(String packageName) {
    }

    @Override
    public void removePlugin(String packageName) {

    }
}
