/*
 * Sends, flushes or drains a queue of string packets against a TransientStore; send also reports
 * through an ActionListener.
 */
package app.events2;

import java.util.Queue;

public interface MessageSender {

	void send(Queue<String> packet, TransientStore store, ActionListener listener, EnrollmentEnvironment values);

	void flush(Queue<String> packet, TransientStore store);

	void drain(Queue<String> packet, TransientStore store);

}
