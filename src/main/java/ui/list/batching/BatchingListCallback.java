/*
 * Wraps a ListChangeListener and merges back-to-back insert, remove or change calls of one kind,
 * over touching ranges, into a single pending batch held in the batch fields. A call that cannot
 * merge, and every move, first flushes the pending batch to the delegate. Callers must call
 * dispatchBatch at the end, or the last batch never reaches the delegate.
 */
package ui.list.batching;

import android.annotation.SuppressLint;

/**
 * A ListChangeListener that batches multiple add, remove and change calls into one list change
 * receiver event.
 */
public class BatchingListCallback implements ListChangeListener {

    private static final int TYPE_NONE = 0;
    private static final int TYPE_ADD = 1;
    private static final int TYPE_REMOVE = 2;
    private static final int TYPE_CHANGE = 3;

    /**
     * TYPE_NONE means nothing is pending; start and count are only read when it is not.
     */
    int batchType = TYPE_NONE;
    int batchStart = -1;
    int batchCount = -1;
    Object batchPayload = null;
    final ListChangeListener delegate;

    public BatchingListCallback(ListChangeListener wrappedCallback) {
        delegate = wrappedCallback;
    }

    @Override
    public void onInserted(int position, int count) {
        // Merges when the insert lands inside or at the end of the pending range; for example,
        // pending (5, 3) plus an insert of 2 at 8 gives (5, 5).
        if (batchType == TYPE_ADD && position >= batchStart
                && position <= batchStart + batchCount) {
            batchCount += count;
            batchStart = Math.min(position, batchStart);
        } else {
            dispatchBatch();
            batchStart = position;
            batchCount = count;
            batchType = TYPE_ADD;
        }
    }

    @Override
    public void onRemoved(int position, int count) {
        // Merges when the pending start falls inside the new removal; for example, pending (5, 2)
        // plus a removal of 3 at 3 gives (3, 5).
        if (batchType == TYPE_REMOVE && batchStart >= position && batchStart <= position + count) {
            batchCount += count;
            batchStart = position;
        } else {
            dispatchBatch();
            batchStart = position;
            batchCount = count;
            batchType = TYPE_REMOVE;
        }
    }

    @SuppressLint("UnknownNullness")
    @Override
    public void onChanged(int position, int count, Object payload) {
        // Ranges must overlap or touch, and the payload must be the same reference, compared with
        // ==.
        if (batchType == TYPE_CHANGE
                && !(position > batchStart + batchCount || position + count < batchStart)
                && batchPayload == payload) {
            // For example, pending (2, 3) ends at 5 and a change (4, 4) ends at 8, so the batch
            // becomes start 2, count 6.
            int previousEndLocation = batchStart + batchCount;
            batchStart = Math.min(position, batchStart);
            batchCount = Math.max(previousEndLocation, position + count) - batchStart;
        } else {
            dispatchBatch();
            batchStart = position;
            batchCount = count;
            batchPayload = payload;
            batchType = TYPE_CHANGE;
        }
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        // Flushing first keeps the delegate's events in call order.
        dispatchBatch();
        delegate.onMoved(fromPosition, toPosition);
    }

    public void dispatchBatch() {
        if (batchType == TYPE_NONE) {
            return;
        }
        switch (batchType) {
            case TYPE_ADD:
                delegate.onInserted(batchStart, batchCount);
                break;
            case TYPE_REMOVE:
                delegate.onRemoved(batchStart, batchCount);
                break;
            case TYPE_CHANGE:
                delegate.onChanged(batchStart, batchCount, batchPayload);
                break;
        }
        // Start and count stay stale, but the next batch overwrites them before they are read.
        batchPayload = null;
        batchType = TYPE_NONE;
    }
}
