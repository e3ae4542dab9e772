/*
 * Guice provider for MobileDataService: each get() call builds a new TelephonyMobileDataService
 * over the stored Context.
 */
package mobiledata;

import android.content.Context;

import com.google.inject.Provider;

public class MobileDataProvider implements Provider<MobileDataService> {
  private final Context context;

  public MobileDataProvider(Context context) {
    this.context = context;
  }

  @Override
  public MobileDataService get() {
    return new TelephonyMobileDataService(context);
  }
}
