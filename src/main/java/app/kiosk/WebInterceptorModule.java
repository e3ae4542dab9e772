/*
 * Guice module that serves ResourceInterceptor with TextWebInterceptor, whose error responses
 * carry no status code.
 */
package app.kiosk;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("web-interceptor")
public class WebInterceptorModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ResourceInterceptor.class).to(TextWebInterceptor.class);
    }
}
