/*
 * Guice module that binds a single shared ContactsStore and registers the "import_contacts_vcf"
 * script command to a single ImportContactsCommand instance.
 */
package contacts;

import com.google.inject.Singleton;

import commands.ImportContactsCommand;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("contacts")
public class ContactsModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(ContactsStore.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("import_contacts_vcf").to(ImportContactsCommand.class).in(Singleton.class);
    }
}
