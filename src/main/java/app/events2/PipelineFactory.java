/*
 * Supplies the root CommandFilter for events and builds a MessageSender for a batch.
 */
package app.events2;

import java.util.Collection;

public interface PipelineFactory {

	CommandFilter getRootHandler();

	MessageSender createExecutor(Collection<Command2> events);



}
