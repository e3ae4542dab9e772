/*
 * Guice module that binds MxVersionSource to one shared ApkApiVersionProvider, tagged for the
 * eight SOTI_MDM types in @RecipeGroup under module id "configuration". DefaultVersionModule uses
 * the same id and binds the same interface, so Guice would report a duplicate binding if both were
 * installed in one injector.
 */
package app.policy;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.RecipeGroup;
import app.modules.ModuleId;
import app.modules.ServiceMarker;

import static app.policy.DeviceModel2.SOTI_MDM10;
import static app.policy.DeviceModel2.SOTI_MDM118;
import static app.policy.DeviceModel2.SOTI_MDM120;
import static app.policy.DeviceModel2.SOTI_MDM122;
import static app.policy.DeviceModel2.SOTI_MDM125;
import static app.policy.DeviceModel2.SOTI_MDM126;
import static app.policy.DeviceModel2.SOTI_MDM127;
import static app.policy.DeviceModel2.SOTI_MDM22;

@ServiceMarker
@RecipeGroup({SOTI_MDM10, SOTI_MDM118, SOTI_MDM120, SOTI_MDM122, SOTI_MDM125, SOTI_MDM126, SOTI_MDM127, SOTI_MDM22})
@ModuleId("configuration")
public class ApkVersionModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(MxVersionSource.class).to(ApkApiVersionProvider.class).in(Singleton.class);
    }

}
