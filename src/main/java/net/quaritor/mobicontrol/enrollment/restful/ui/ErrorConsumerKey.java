/*
 * Guice key: subclassing captures ExceptionHandler<Throwable> so the injector can resolve that
 * generic binding.
 */
package net.quaritor.mobicontrol.enrollment.restful.ui;

import com.google.inject.Key;

import errorhandling.ExceptionHandler;

public final class ErrorConsumerKey extends Key<ExceptionHandler<Throwable>> {
    ErrorConsumerKey() {
    }
}
