package events;

import android.os.Bundle;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Listener for events identified by origin and name.
 */
public interface EventListener {

  /**
   * @param origin The origin of the event.
   * @param name   The name of the event.
   * @param params The event parameters.
   */
  @KeepForSdk
  void onEvent(String origin, String name, Bundle params);

  /**
   * @param origin The origin of the event.
   * @param name   The name of the event.
   * @param value  The value of the event.
   */
  @KeepForSdk
  void onEventValue(String origin, String name, Object value);
}
