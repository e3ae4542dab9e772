/*
 * Integer status codes one to five, with an annotation that marks int parameters and returns meant
 * to hold them; it is not kept in compiled classes.
 */
package enrollment.status;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface EnrollmentStatusCode {

    int STATUS_COMPLETED = 1;

    int STATUS_DATA_RECEIVED = 2;

    int STATUS_PENDING = 3;

    int STATUS_ERROR = 4;

    int STATUS_CANCELLED = 5;
}
