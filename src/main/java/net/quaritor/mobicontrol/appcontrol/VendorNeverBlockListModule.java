/*
 * Guice module that binds a Set of package names under the name "vendor never block list".
 * configure is final and always creates the set. Subclasses fill it by overriding
 * configureVendorNeverBlockList, whose default adds nothing, leaving an empty set.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;

import java.util.HashSet;
import java.util.Set;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("app-control-vendor-never-block-list")
public class VendorNeverBlockListModule extends AbstractModule {

    @Override
    protected final void configure() {
        Set<String> vendorNeverBlockList = new HashSet<>();
        configureVendorNeverBlockList(vendorNeverBlockList);
        bind(new TypeLiteral<Set<String>>() {
        }).annotatedWith(
                Names.named("vendor never block list")
        ).toInstance(vendorNeverBlockList);
    }

    protected void configureVendorNeverBlockList(Set<String> vendorNeverBlockList) {

    }

}
