/*
 * Stores a directed graph of nodes of type T as a map from each node to the list of nodes it
 * depends on, and orders those nodes so that every dependency comes before the nodes that need it.
 * Nodes must be registered with addNode before addEdge may link them. A node with no edges maps to
 * null, not to an empty list. Edge lists are taken from a small pool and go back to it on clear.
 * topologicalSort walks each key depth-first, using the visiting set to detect cycles and the
 * sortedNodes list to collect nodes in post-order.
 */
package app.graph;

import androidx.collection.ArrayMap;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * This graph sorting is done using Depth first search topological sort
 */
public final class DependencyGraph<T> {

    /**
     * Pool of edge lists reused across clear calls; SimplePool keeps at most 10 released lists and
     * drops the rest.
     */
    @SuppressWarnings("MagicNumber")
    private final Pool<ArrayList<T>> nodeListPool = new SimplePool<>(10);
    private final ArrayMap<T, ArrayList<T>> dependencies = new ArrayMap<>();
    private final ArrayList<T> sortedNodes = new ArrayList<>();
    private final HashSet<T> visiting = new HashSet<>();


    /**
     * Post-order depth-first visit: a node is appended only after all of its dependencies are, so
     * with an edge from A to B the result is [B, A]. Meeting a node that is still in visiting
     * means the path looped back, as with A to B and B to A.
     */
    private void visit(T node, ArrayList<T> sortedNodes, HashSet<T> visiting) {
        if (sortedNodes.contains(node)) {
            return;
        }

        if (visiting.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }

        visiting.add(node);

        ArrayList<T> dependencyList = dependencies.get(node);
        if (dependencyList != null) {
            //noinspection ForLoopReplaceableByForEach
            for (int i = 0, dependencyListSize = dependencyList.size(); i < dependencyListSize; i++) {
                T neighbor = dependencyList.get(i);
                visit(neighbor, sortedNodes, visiting);
            }
        }
        visiting.remove(node);
        sortedNodes.add(node);
    }

    private ArrayList<T> obtainList() {
        ArrayList<T> list = nodeListPool.acquire();
        if (list == null) {
            list = new ArrayList<>();
        }

        return list;
    }

    private void recycleList(ArrayList<T> list) {
        list.clear();
        nodeListPool.release(list);
    }

    public void addEdge(T node, T dependency) {
        // Both endpoints must already be keys, because addEdge never creates nodes; adding the
        // same edge twice stores it twice.
        if (!dependencies.containsKey(node) || !dependencies.containsKey(dependency)) {
            throw new IllegalArgumentException("All nodes must be present in the graph before being added as an edge");
        }

        ArrayList<T> nodeDependencies = dependencies.get(node);
        if (nodeDependencies == null) {
            nodeDependencies = obtainList();
            dependencies.put(node, nodeDependencies);
        }
        nodeDependencies.add(dependency);
    }


    public void addNode(T node) {
        if (!dependencies.containsKey(node)) {
            dependencies.put(node, null);
        }
    }

    public void clear() {
        int degreesSize = dependencies.size();
        for (int i = 0; i < degreesSize; i++) {
            ArrayList<T> dependencies = this.dependencies.valueAt(i);
            if (dependencies != null) {
                recycleList(dependencies);
            }
        }

        this.dependencies.clear();
    }

    public boolean containsNode(T node) {
        return dependencies.containsKey(node);
    }

    /**
     * Returns the stored edge list itself, or null for a node without edges or for an unknown
     * node.
     */
    public List getDependencies(T node) {
        return dependencies.get(node);
    }

    /**
     * Scans every node's list and returns null, not an empty list, when nothing depends on the
     * node.
     */
    public List<T> getDependents(T node) {
        ArrayList<T> dependents = null;

        int degreesSize = dependencies.size();
        for (int i = 0; i < degreesSize; i++) {
            ArrayList<T> dependencies = this.dependencies.valueAt(i);
            if (dependencies != null && dependencies.contains(node)) {
                if (dependents == null) {
                    dependents = new ArrayList<>();
                }

                dependents.add(this.dependencies.keyAt(i));
            }
        }

        return dependents;
    }

    /**
     * Returns the shared sortedNodes list, which the next call clears and refills; a cycle ends
     * the sort with a RuntimeException.
     */
    public ArrayList<T> topologicalSort() {
        sortedNodes.clear();
        visiting.clear();

        int sortedSize = dependencies.size();
        for (int i = 0; i < sortedSize; i++) {
            T node = dependencies.keyAt(i);
            visit(node, sortedNodes, visiting);
        }

        return sortedNodes;
    }

    public boolean isDependency(T node) {
        int degreesSize = dependencies.size();
        for (int i = 0; i < degreesSize; i++) {
            ArrayList<T> neighbors = dependencies.valueAt(i);
            if (neighbors != null && neighbors.contains(node)) {
                return true;
            }
        }
        return false;
    }
}
