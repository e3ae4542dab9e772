/*
 * Declares how DS notification messages are turned into strings and back.
 */
package ds.message;

import com.google.common.base.Optional;

public interface MessageSerializer {

    Optional<DsNotificationMessage> readMessage(String messageJson);

    String writeMessage(DsNotificationMessage message);
}
