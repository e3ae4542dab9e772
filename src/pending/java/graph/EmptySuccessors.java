package graph;

import com.google.common.graph.SuccessorsFunction;

public final class EmptySuccessors implements SuccessorsFunction {
}
