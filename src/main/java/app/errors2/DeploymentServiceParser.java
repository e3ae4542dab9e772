/*
 * Turns a discovery response into an EnrollmentTarget holding server entries and the rule tag, and
 * the rule tag must be present. Enrollment servers are used as given when present. Otherwise the
 * deployment services list is used, with each entry cut to its host and given the default port.
 */
package app.errors2;

import app.errors.MessageException;

import app.util2.StringUtils;

import app.discovery.model.DiscoveryResponse;

import enrollment11.EnrollmentTarget;

public class DeploymentServiceParser {
   private static final String RULE_SEPARATOR = ";";
   private static final String HOST_SEPARATOR = ":";
   private static final String DEFAULT_PORT = "443";

   public EnrollmentTarget parseDeployment(DiscoveryResponse deployment) throws MessageException {
      String rule = deployment.getRuleTag();
      if (StringUtils.isNullOrEmpty(rule)) {
         throw new MessageException("Rule Tag is null!");
      } else {
         String enrollmentServers = deployment.getEnrollmentServers();
         String[] eChunks;
         if (StringUtils.isNullOrEmpty(enrollmentServers)) {
            String sChunks = deployment.getDeploymentServices();
            if (StringUtils.isNullOrEmpty(sChunks)) {
               throw new MessageException("Deployment Services are null!");
            }

            // String.split drops trailing empty entries, so "hostA;" yields one element.
            eChunks = sChunks.split(";");

            // Keep only the host of each deployment service and use the default port
            for (int index = 0; index < eChunks.length; ++index) {
               // Example: "hostA:8080;hostB" becomes "hostA:443" and "hostB:443".
               eChunks[index] = eChunks[index].split(":")[0];
               eChunks[index] += ":443";
            }
         } else {
            eChunks = enrollmentServers.split(";");
         }

         return new EnrollmentTarget(eChunks, rule);
      }
   }
}
