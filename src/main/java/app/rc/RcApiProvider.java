/*
 * Contract for choosing the single RC API to use, and for listing all compatible ones, for a
 * device configuration.
 */
package app.rc;

import java.util.List;

import app.policy.ApiConfiguration;
import app.policy.RcApi;

public interface RcApiProvider
{
    RcApi getRcApi(ApiConfiguration apiConfiguration);

    List<RcApi> getCompatibleRcApis(ApiConfiguration apiConfiguration);
}
