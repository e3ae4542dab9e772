package app.debugreport;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ModuleId;

/**
 * Guice module that binds {@link PocWatermark} as a singleton.
 */
@ModuleId("watermark-ui")
public class WatermarkUiModule extends AbstractModule {

    @Override
    protected void configure() {
        // One instance keeps a single cached message and send timestamp for the app.
        bind(PocWatermark.class).in(Singleton.class);
    }
}
