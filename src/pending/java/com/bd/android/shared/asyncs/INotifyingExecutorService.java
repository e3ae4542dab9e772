/*
 * Narrows the three ExecutorService submit overloads so each returns an INotifyingFuture that
 * callers can attach completion listeners to. It also adds AutoCloseable, so the service works in
 * try-with-resources, with close handing this service to AlarmHelper.shutdown.
 */
package com.bd.android.shared.asyncs;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import k0.AlarmHelper;

/**
 * Executor service that will also return Notifying Futures
 */
public interface INotifyingExecutorService extends ExecutorService, AutoCloseable {
    @Override
    INotifyingFuture<Void> submit(Runnable task);

    @Override
    <T> INotifyingFuture<T> submit(Runnable task, T result);

    @Override
    <T> INotifyingFuture<T> submit(Callable<T> task);

    @Override
    default void close() {
        AlarmHelper.shutdown(this);
    }
}
