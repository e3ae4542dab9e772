/*
 * Node of a doubly linked chain of event batches; each holds a ConfigurationItemType, the command
 * list passed in (kept as given) and a random UUID string fixed at construction. Links start
 * absent, and getNext and getPrevious throw NoSuchElementException until they are set, so check
 * hasNext or hasPrevious first. setNext and setPrevious change only this node, so callers must
 * link both directions themselves.
 */
package app.events2;

import com.google.common.base.Optional;

import app.enrollment4.ConfigurationItemType;

import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;

final class EventNode {

	private Optional<EventNode> next = Optional.absent();
	private Optional<EventNode> previous = Optional.absent();

	private final String uuid = UUID.randomUUID().toString();
	private final ConfigurationItemType eventType;
	private final List<Command2> events;

	EventNode(final ConfigurationItemType eventType, final List<Command2> events) {
		this.eventType = eventType;
		this.events = events;
	}

	public Collection<Command2> getEvents() {
		return events;
	}

	public String getUuid() {
		return uuid;
	}

	public ConfigurationItemType getType() {
		return eventType;
	}

	public boolean hasNext() {
		return next.isPresent();
	}

	public boolean hasPrevious() {
		return previous.isPresent();
	}

	public EventNode getNext() {
		if (!hasNext()) {
			throw new NoSuchElementException("No next element.");
		}
		return next.get();
	}

	public EventNode getPrevious() {
		if (!hasPrevious()) {
			throw new NoSuchElementException("No previous element.");
		}
		return previous.get();
	}

	public void setNext(final EventNode node) {
		this.next = Optional.of(node);
	}

	public void setPrevious(final EventNode node) {
		this.previous = Optional.of(node);
	}
}
