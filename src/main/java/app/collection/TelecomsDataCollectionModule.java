/*
 * Telecoms data module that binds UsageCounters to ReflectiveTrafficCounter as a singleton.
 */
package app.collection;

import com.google.inject.Singleton;

import data.usage.ReflectiveTrafficCounter;
import data.usage.UsageCounters;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("telecoms_data")
public class TelecomsDataCollectionModule extends CollectionModuleBase {

    @Override
    protected void bindUsageCounters() {
        bind(UsageCounters.class).to(ReflectiveTrafficCounter.class).in(Singleton.class);
    }

}
