/*
 * Binds the Guice string set named "non essential permissions", with spaces in the name, to a set
 * holding only RECORD_AUDIO; lookups must use that exact name.
 */
package app.permission;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import collections.CollectionUtils;

@ManagedModes
@ModuleId("non-essential-permissions")
public class NonEssentialPermissionsModule2 extends AbstractModule {

    @Override
    protected void configure() {
        bind(new NonEssentialPermissionsTypeLiteral())
                .annotatedWith(Names.named("non essential permissions"))
                .toInstance(CollectionUtils.setOf(new String[]{"android.permission.RECORD_AUDIO"}));
    }
}
