/*
 * Sorts dispatched Command2 events into EventGroups. dispatch runs each event through the root
 * filter of the PipelineFactory registered for its type, and adds every command the filter yields.
 * A command of a grouping type joins the first group of its type; any other command starts its own
 * group. Readers work on a copy of the shared group list, taken under its lock.
 */
package app.events2;

import com.google.common.base.Optional;

import app.enrollment4.ConfigurationItemType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EventDispatcher {

	/**
	 * Readers must hold this list's monitor to iterate it, which is why they go through
	 * snapshotGroups.
	 */
	private final List<EventGroup> groups = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Needs an entry for every type passed to dispatch; a missing one makes handlers.get return
	 * null and dispatch throw.
	 */
	private final Map<ConfigurationItemType, PipelineFactory> handlers;

	EventDispatcher(Map<ConfigurationItemType, PipelineFactory> handlers) {
		this.handlers = handlers;
	}

	@SuppressWarnings("PMD.DataflowAnomalyAnalysis")
	private void addEvent(final Command2 event) {
		final EventGroup group;
		// Example: grouping-type A and B, then non-grouping C and D, give three groups: A with B,
		// C alone and D alone.
		if (event.getType().isGrouping()) {
			group = findGroup(event.getType()).orNull();
			if (null != group) {
				group.add(event);
			} else {
				groups.add(new EventGroup(event));
			}

		} else {
			groups.add(new EventGroup(event));
		}
	}

	private Optional<EventGroup> findGroup(final ConfigurationItemType type) {
		for (final EventGroup group : snapshotGroups()) {
			if (group.getType() == type) {
				return Optional.of(group);
			}
		}
		return Optional.absent();
	}

	private List<EventGroup> snapshotGroups() {
		synchronized (groups) {
			return new ArrayList<>(groups);
		}
	}

	public void dispatch(final Command2 event) {
		for (Command2 filtered : handlers.get(event.getType()).getRootHandler().filter(event)) {
			addEvent(filtered);
		}
	}

	public void dispatchAll(final Command2... events) {
		for (Command2 event : events) {
			dispatch(event);
		}
	}

	public void clear() {
		groups.clear();
	}

	public boolean hasGroup(final ConfigurationItemType type) {
		return findGroup(type).isPresent();
	}

	/**
	 * The stable sort keeps equal-priority groups in arrival order, so priorities 5, 1, 5 come out
	 * as 1, 5, 5.
	 */
	List<EventGroup> getSortedGroups() {
		final List<EventGroup> list = snapshotGroups();
		Collections.sort(list);
		return Collections.unmodifiableList(list);
	}

	List<Command2> getEnrollmentResourceEvents() {
		final Optional<EventGroup> group = findGroup(ConfigurationItemType.ENROLLMENT_RESOURCE_DOWNLOAD);
		if (group.isPresent()) {
			return group.get().getEvents();
		}
		return Collections.emptyList();
	}

	public List<List<Command2>> getAllGroupedEvents() {
		final List<EventGroup> list = snapshotGroups();
		final List<List<Command2>> result = new ArrayList<>(list.size());
		for (final EventGroup group : list) {
			result.add(group.getEvents());
		}
		return result;
	}

	public static final class EventGroup implements Comparable<EventGroup> {

		private final List<Command2> events = new ArrayList<>();

		private final ConfigurationItemType type;

		EventGroup(final Command2 event) {
			this.type = event.getType();
			this.events.add(event);
		}

		public void add(final Command2 event) {
			this.events.add(event);
		}

		@Override
		public int compareTo(final EventGroup other) {
			return Integer.compare(this.getType().getPriority(), other.getType().getPriority());
		}

		public ConfigurationItemType getType() {
			return type;
		}

		@Override
		public boolean equals(final Object object) {
			if (this == object) {
				return true;
			}
			if (object == null || EventGroup.class != object.getClass()) {
				return false;
			}
			EventGroup other = (EventGroup) object;
			return this.getType().getPriority() == other.getType().getPriority();
		}

		/**
		 * A read-only view, not a copy: events added to the group later show through it.
		 */
		List<Command2> getEvents() {
			return Collections.unmodifiableList(events);
		}

		@Override
		public int hashCode() {
			return getType().hashCode();
		}
	}


}
