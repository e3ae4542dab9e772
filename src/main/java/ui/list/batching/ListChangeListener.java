package ui.list.batching;

/**
 * Receiver of range updates to a list. BatchingListCallback implements it and forwards merged
 * ranges to another instance, merging changes only when they pass the same payload instance.
 */
public interface ListChangeListener {

    /**
     * Called when a count of {@code count} items is inserted at the {@code position}<sup>th</sup>
     * location in the data set.
     *
     * @param position Position of the newly inserted item in the data set.
     * @param count    Number of items that have been added to the data set.
     */
    void onInserted(int position, int count);

    /**
     * Called when a count of {@code count} items is removed from the {@code position}<sup>th</sup>
     * location in the data set.
     *
     * @param position Position of the item that has now been removed.
     * @param count    Number of items that have been removed from the data set.
     */
    void onRemoved(int position, int count);

    /**
     * Called when a count of {@code count} items is updated at the {@code position}<sup>th</sup>
     * location in the data set.
     *
     * @param position Position of the updated item in the data set.
     * @param count    Number of items updated in the data set.
     */
    void onChanged(int position, int count, Object payload);

    /**
     * Called when the item at position {@code fromPosition} is moved to position {@code toPosition}.
     *
     * @param fromPosition Previous position of the item.
     * @param toPosition   New position of the item.
     */
    void onMoved(int fromPosition, int toPosition);
}
