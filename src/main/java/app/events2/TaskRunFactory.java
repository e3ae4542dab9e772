/*
 * Builds TaskRuns from an EventDispatcher queue. buildChain turns the queue's sorted groups into a
 * singly linked chain of EventNodes in group order. It then ties the nodes of each paired type to
 * the first node of its partner type, and TaskRun uses that tie as the retry target. Runs from one
 * factory share the same executor, factory map and SubscriberRegistrar.
 */
package app.events2;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.enrollment4.ConfigurationItemType;
import app.messagebus.MessageBus;
import app.messagebus.SubscriberRegistrar;

class TaskRunFactory {
    private static final Logger LOG = LoggerFactory.getLogger(TaskRunFactory.class);

    private final Map<ConfigurationItemType, ConfigurationItemType> pairedCommands;
    private final Map<ConfigurationItemType, PipelineFactory> providers;
    private final ExecutorService executor;
    private final SubscriberRegistrar notifier;

    TaskRunFactory(final Map<ConfigurationItemType, ConfigurationItemType> pairedCommands,
                   final Map<ConfigurationItemType, PipelineFactory> providers,
                   ExecutorService executor,
                   MessageBus messageBus) {
        this.pairedCommands = pairedCommands;
        this.providers = providers;
        this.executor = executor;
        this.notifier = new SubscriberRegistrar(messageBus);
    }

    private EventNode buildChain(final EventDispatcher queue) {
        EventNode firstNode = null;
        EventNode lastNode = null;
        final EnumMap<ConfigurationItemType, List<EventNode>> taskMap= new EnumMap<ConfigurationItemType, List<EventNode>>(ConfigurationItemType.class);

        for (EventDispatcher.EventGroup group : queue.getSortedGroups()) {
            final ConfigurationItemType type = group.getType();
            // UNKNOWN groups are dropped with a warning and never enter the chain.
            if (type == ConfigurationItemType.UNKNOWN) {
                LOG.warn("Unknown command identified.");
            } else {
                EventNode node = new EventNode(type, group.getEvents());

                if (!taskMap.containsKey(type)) {
                    taskMap.put(type, new ArrayList<EventNode>());
                }

                taskMap.get(type).add(node);

                if (firstNode == null) {
                    firstNode = node;
                } else {
                    // lastNode is set whenever firstNode is, so it is non-null here.
                    lastNode.setNext(node);
                }

                lastNode = node;
            }
        }

        // For an entry X→Y, every X node gets the first Y node as its previous: nodes X1, X2 and
        // Y1, Y2 give X1 and X2 both Y1. Nothing is linked when either type is missing from the
        // queue.
        for (Map.Entry<ConfigurationItemType, ConfigurationItemType> entry : pairedCommands.entrySet()) {
            ConfigurationItemType key = entry.getKey();
            ConfigurationItemType immediateCmd = entry.getValue();
            Optional<List<EventNode>> nodeListOpt = Optional.fromNullable(taskMap.get(key));
            Optional<List<EventNode>> immediateListOpt = Optional.fromNullable(taskMap.get(immediateCmd));

            if (nodeListOpt.isPresent() && immediateListOpt.isPresent() && !immediateListOpt.get().isEmpty()) {
                final EventNode headNode = immediateListOpt.get().get(0);

                // Link every node of the key type to the first node of its paired type
                for (EventNode node : nodeListOpt.get()) {
                    node.setPrevious(headNode);
                }
            }
        }

        // Null when the queue was empty or every group was UNKNOWN; TaskRun then finishes as soon
        // as it starts.
        return firstNode;
    }

    public TaskRun createRun(final EventDispatcher queue, SessionListener listener) {
        final EventNode firstCommand = buildChain(queue);
        // Optional.of rejects null, so a listener is required.
        return new TaskRun(executor, providers, notifier, firstCommand, Optional.of(listener));
    }
}
