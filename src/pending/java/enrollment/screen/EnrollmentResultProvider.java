package enrollment.screen;

import enrollment11.EnrollmentResult;

public interface EnrollmentResultProvider {
    /**
     * The result is handed through the continuation argument; the declared return is untyped.
     */
    Object resolveResult(String str, wh.f_2<? super EnrollmentResult> continuation);
}
