package com.google.android.managementapi.device;

import com.google.android.managementapi.device.model.Device;
import com.google.android.managementapi.device.model.GetDeviceRequest;
import com.google.common.util.concurrent.ListenableFuture;

import kotlin.coroutines.Continuation;

/**
 * Offers APIs for device related operations.
 */
public interface DeviceClient {

  /**
   * Gets the device matching the provided request.
   *
   * @param request the get device request
   * @return A listenable future providing access to the fetched device matching the given request
   */
  ListenableFuture<Device> getDevice(GetDeviceRequest request);

  /** Same as {@link #getDevice} but directly returns the {@link Device} rather than wrapping it in a future. */
  Object getDeviceAwait(GetDeviceRequest getDeviceRequest, Continuation<? super Device> continuation);
}
