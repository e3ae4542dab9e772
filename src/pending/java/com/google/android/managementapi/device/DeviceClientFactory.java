/*
 * create returns a new zzmd as the DeviceClient for the given Context on each call; the private
 * constructor keeps INSTANCE as the only factory object made here.
 */
package com.google.android.managementapi.device;

import android.content.Context;

import com.google.android.gms.internal.amapi.zzmd;

/**
 * Factory that creates a new {@link DeviceClient}.
 */
public final class DeviceClientFactory {
  public static final DeviceClientFactory INSTANCE = new DeviceClientFactory();

  private DeviceClientFactory() {
  }

  public static final DeviceClient create(Context context) {
    return new zzmd(context);
  }
}
