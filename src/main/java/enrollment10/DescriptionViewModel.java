/*
 * View model that exposes one description string as a flow. The constructor emits the value once
 * into a shared flow that replays one item, so each collector, however late it starts, receives
 * that description first.
 */
package enrollment10;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.SharedFlowKt;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.channels.BufferOverflow;
import viewmodel.BaseViewModel;

public final class DescriptionViewModel extends BaseViewModel {
    private static final int CAPACITY = 100;
    public static final Companion Companion = new Companion(null);
    private final MutableSharedFlow<String> descriptionState;

    /**
     * The mutable flow is handed out as a read-only Flow, so collectors cannot emit into it.
     */
    public final Flow<String> getDescription() {
        return this.descriptionState;
    }

    public DescriptionViewModel(String description) {
        // A null description throws here, before the flow is built.
        Intrinsics.checkNotNullParameter(description, "description");
        // Replays the latest description to new collectors
        MutableSharedFlow<String> stateFlow = SharedFlowKt.MutableSharedFlow(1, 100, BufferOverflow.DROP_OLDEST);
        // tryEmit succeeds even with no collectors, because the replay slot keeps the value.
        stateFlow.tryEmit(description);
        this.descriptionState = stateFlow;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
