/*
 * Callback contract that receives a message id with its result payload.
 */
package app.messaging;

import payloads.ResultPayload;

public interface MessageListener {
	void onMessage(String messageId, ResultPayload payload);
}
