/*
 * Handler that does no processing and only returns requests to the sender flagged as responses.
 */
package comm.messages;

import com.google.inject.Inject;

class CompletionHandler extends BaseDataHandler {

  @Inject
  CompletionHandler(CommMessageSender commSender) {
    super(commSender);
  }

  @Override
  public void handle(BinaryMessage message) {
    completeAndSend(message);
  }
}
