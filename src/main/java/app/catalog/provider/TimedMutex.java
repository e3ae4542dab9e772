/*
 * Lock contract with blocking, timed and coroutine-suspending acquisition, released through
 * unlock.
 */
package app.catalog.provider;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface TimedMutex {
    void acquire();

    boolean tryAcquire(long timeout);

    Object acquireSuspending(long timeout, Continuation<? super Unit> continuation) throws IllegalArgumentException;

    void unlock();
}
