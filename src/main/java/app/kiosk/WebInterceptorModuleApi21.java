/*
 * Shares the web-interceptor id but applies from Lollipop upward, binding ResourceInterceptor to
 * StatusWebInterceptor so that error responses keep their status.
 */
package app.kiosk;

import android.os.Build;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@ModuleId("web-interceptor")
public class WebInterceptorModuleApi21 extends AbstractModule {

	@Override
	protected void configure() {
		bind(ResourceInterceptor.class).to(StatusWebInterceptor.class);
	}
}
