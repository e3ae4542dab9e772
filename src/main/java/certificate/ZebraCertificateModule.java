/*
 * Wires certificate handling for the listed Zebra device model. It uses the Symbol installer as
 * vendor manager, keystore-backed installation, the Symbol provider as certificate source, and a
 * shell command runner. It also registers three script commands.
 */
package certificate;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.command.ShellCommandRunner;

import app.control.CommandRunner;
import app.control.ShellCommandRunner2;
import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.ZEBRA_MX321)
@DetectorGroup (Vendor2.ZEBRA)
@ModuleId ("certificate")
public class ZebraCertificateModule extends BaseBindingsModule {

  @Override
  protected void configure () {
    // Every @CertificateAlias String injected from this setup is "1".
    bind(String.class).annotatedWith(CertificateAlias.class).toInstance("1");
    // Installation and removal go through SymbolCertInstaller, while listing comes from
    // SymbolCertificateProvider, bound as CertificateSource below.
    bind(VendorCertificateManager.class).to(SymbolCertInstaller.class).in(Singleton.class);
    bind(CertificateInstaller3.class).to(KeyStoreCertificateStorage.class).in(Singleton.class);
    bind(CertificateAccessGranter.class).in(Singleton.class);
    bind(CertificateRepository3.class).to(AbstractCertificateProcessor.class).in(Singleton.class);
    bind(CertificateRestorer.class).in(Singleton.class);
    bind(MasterCertificateInstaller2.class).in(Singleton.class);
    bind(CertificateSource.class).to(SymbolCertificateProvider.class).in(Singleton.class);
    // Scoped with Guice's Singleton annotation rather than javax.inject's; Guice treats both the
    // same way.
    bind(CommandRunner.class).to(ShellCommandRunner2.class).in(com.google.inject.Singleton.class);
    // certimport and certdelete map to the same command classes the Samsung module registers.
    getScriptCommandBinder ().addBinding ("certimport").to (CertImportCommand.class).in (Singleton.class);
    getScriptCommandBinder ().addBinding (DeleteCertificateCommand.COMMAND_NAME).to (DeleteCertificateCommand.class).in (Singleton.class);
    // execute_shell maps to ShellCommandRunner, a class separate from the ShellCommandRunner2
    // bound to CommandRunner above.
    getScriptCommandBinder ().addBinding ("execute_shell").to (ShellCommandRunner.class).in (Singleton.class);
  }
}
