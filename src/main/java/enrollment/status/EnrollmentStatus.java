/*
 * A status is an integer code from EnrollmentStatusCode plus optional typed data.
 */
package enrollment.status;

public interface EnrollmentStatus<T> {

    T getData();

    @EnrollmentStatusCode
    int getStatus();

}
