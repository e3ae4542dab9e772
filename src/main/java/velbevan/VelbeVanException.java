/*
 * Passes the injected ExceptionHandlerRegistry to the cycle protection exception handler base
 * class, and adds nothing else.
 */
package velbevan;

import com.google.inject.Inject;

import enrollment.cycleprotection.CycleProtectionExceptionHandler;

public final class VelbeVanException extends CycleProtectionExceptionHandler {
    @Inject
    public VelbeVanException(ExceptionHandlerRegistry exceptionImplementation) {
        super(exceptionImplementation);
    }
}
