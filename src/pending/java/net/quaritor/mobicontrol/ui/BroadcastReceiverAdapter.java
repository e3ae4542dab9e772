package net.quaritor.mobicontrol.ui;

import hi.l_2;

import qh.e0_2;

/**
 * Adapter for a broadcast receiver.
 */
public interface BroadcastReceiverAdapter {
    /**
     * One callback serves every action passed in the varargs list.
     */
    void register(l_2<? super BroadcastAction, e0_2> actionCallback, BroadcastAction... action);

    void unregister();
}
