/*
 * Handler whose methods all do nothing; isUnavailable always returns false, so no unavailability
 * is ever reported.
 */
package app.enrollment.specificid;

public final class NoOpEnrollmentSpecificIdHandler implements EnrollmentSpecificIdHandler {
   @Override
   public void applyFromDevice() {
   }

   @Override
   public void setOrganizationId(String organizationId) {
   }

   @Override
   public void markUnavailable() {
   }

   @Override
   public boolean isUnavailable() {
      return false;
   }
}
