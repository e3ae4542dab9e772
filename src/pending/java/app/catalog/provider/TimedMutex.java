package app.catalog.provider;

import qh.e0_2;

import wh.f_2;

/**
 * tryAcquire reports through its boolean whether the lock was taken.
 */
public interface TimedMutex {
    void acquire();

    boolean tryAcquire(long timeout);

    /**
     * The Object result follows the continuation-passing convention of the other suspending
     * methods here.
     */
    Object acquireSuspending(long timeout, f_2<? super e0_2> continuation) throws IllegalArgumentException;

    void unlock();
}
