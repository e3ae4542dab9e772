/*
 * Contract for reading the device's enrollment-specific id and tracking whether it is available.
 */
package app.enrollment.specificid;

public interface EnrollmentSpecificIdHandler {
   void applyFromDevice();

   void setOrganizationId(String organizationId);

   void markUnavailable();

   boolean isUnavailable();
}
