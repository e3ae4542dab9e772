/*
 * Guava successors function that gives every node, null included, no successors, making each a
 * leaf.
 */
package graph;

import com.google.common.graph.SuccessorsFunction;
import java.util.Collections;

public final class EmptySuccessors implements SuccessorsFunction {
    @Override
    public Iterable successors(Object node) {
        return Collections.emptyList();
    }
}
