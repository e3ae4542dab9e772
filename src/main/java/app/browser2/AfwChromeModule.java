/*
 * Guice module carrying the Google detector group and a list of AFW device models; it keeps every
 * BrowserModule binding and adds a qualified set of package names.
 */
package app.browser2;

import com.google.common.collect.Sets;
import com.google.inject.TypeLiteral;

import java.util.Set;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.BindingQualifier;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@ModuleId("afw-chrome")
@DetectorGroup(Vendor2.GOOGLE)
@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
public class AfwChromeModule extends BrowserModule {
    @Override
    protected void configure() {
        // Calling super first keeps all BrowserModule bindings; the package set is added on top of
        // them.
        super.configure();
        // The set holds only Chrome's package name and is injected wherever Set<String> is
        // qualified with BindingQualifier.
        bind(new TypeLiteral<Set<String>>() {}).annotatedWith(BindingQualifier.class)
                .toInstance(Sets.newHashSet("com.android.chrome"));
    }
}
