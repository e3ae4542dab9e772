/*
 * Builds EnvironmentClient instances: create checks the context, then wires a new zzvj from it, a
 * zzwc and a zzaai built on the same context, and the catalog from CatalogDefaults.getCatalog().
 */
package com.google.android.managementapi.environment;

import android.content.Context;

import com.google.android.gms.internal.amapi.zzaai;
import com.google.android.gms.internal.amapi.zzvj;
import com.google.android.gms.internal.amapi.zzwc;

import kotlin.jvm.internal.Intrinsics;

import ui.CatalogDefaults;

public final class EnvironmentClientFactory {

  /**
   * Singleton handle; create is static, so this instance is not needed to obtain a client.
   */
  public static final EnvironmentClientFactory INSTANCE = new EnvironmentClientFactory();

  private EnvironmentClientFactory() {}

  public static final EnvironmentClient create(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");

    // Each call constructs fresh objects, so clients from separate calls share only the context
    // and whatever getCatalog returns.
    return new zzvj(
        context,
        new zzwc(context),
        new zzaai(context, null, 2, null),
        CatalogDefaults.getCatalog());
  }
}
