/*
 * Registers a callback for one or more broadcast actions, and later removes that registration.
 */
package net.quaritor.mobicontrol.ui;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

/**
 * Adapter for a broadcast receiver.
 */
public interface BroadcastReceiverAdapter {
    void register(Function1<? super BroadcastAction, Unit> actionCallback, BroadcastAction... action);

    void unregister();
}
