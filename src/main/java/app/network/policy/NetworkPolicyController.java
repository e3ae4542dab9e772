/*
 * Answers background-restriction and data-limit questions by calling the platform network policy
 * service over Binder. hasDataLimit first looks for a policy whose template equals one that the
 * injected NetworkTemplateSource builds for the subscriber. If that finds no limit, it checks
 * whether any policy with a metered match rule has one. Each remote call catches RemoteException
 * and SecurityException, logs them at debug level and rethrows them wrapped in
 * CertificateFailureException.
 */
package app.network.policy;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.INetworkPolicyManager;
import android.net.NetworkPolicy;
import android.net.NetworkTemplate;
import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;

import java.util.List;

import app.exceptions2.CertificateFailureException;

@TargetApi(Build.VERSION_CODES.M)
public class NetworkPolicyController implements NetworkPolicyService {

    private final INetworkPolicyManager policyManager;

    private final NetworkTemplateSource templateSource;
    private final Context context;

    @Inject
    NetworkPolicyController(Context context, NetworkTemplateSource templateSource) {
        // The service is looked up once, by the name "netpolicy", and reused for every later call.
        policyManager = INetworkPolicyManager.Stub.asInterface(ServiceManager.getService("netpolicy"));
        this.templateSource = templateSource;
        this.context = context;
    }

    /**
     * True when any returned policy has a match rule that the template source calls metered and a
     * limit other than LIMIT_DISABLED; a null or empty policy array gives false.
     */
    private boolean hasAnyDataLimit() throws CertificateFailureException {
        NetworkPolicy[] policies = fetchPolicies();

        if (policies != null && policies.length > 0) {
            for (NetworkPolicy policy : policies) {
                if (templateSource.isMetered(policy.template.getMatchRule())
                        && (policy.limitBytes != NetworkPolicy.LIMIT_DISABLED)) {
                    return true;
                }
            }
        }
        return false;
    }

    private NetworkPolicy[] fetchPolicies() throws CertificateFailureException {
        try {
            String pkg = context.getPackageName();
            // Each call asks the service again with this app's package name, so one hasDataLimit
            // call can make two such requests.
            return policyManager.getNetworkPolicies(pkg);
        } catch (RemoteException | SecurityException error) {
            Log.d("example-mdm-service", String.format("[%s][getNetworkPolicies] Err: %s", getClass(), error));
            throw new CertificateFailureException(error);
        }
    }

    /**
     * Returns the first policy, in the service's order, whose template equals any of the given
     * templates, or null when none match or no policies come back.
     */
    private NetworkPolicy findPolicyForTemplates(List<NetworkTemplate> templates) throws CertificateFailureException {
        NetworkPolicy matchingPolicy = null;

        NetworkPolicy[] policies = fetchPolicies();

        if (policies != null && policies.length > 0) {
            for (NetworkPolicy policy : policies) {
                for (NetworkTemplate template : templates) {
                    if (policy.template.equals(template)) {
                        matchingPolicy = policy;
                    }
                }
                // Stops at the first matching policy, so later policies with an equal template are
                // never looked at.
                if (matchingPolicy != null) {
                    break;
                }
            }
        }

        return matchingPolicy;
    }

    /**
     * Only a matched policy whose limitBytes is not LIMIT_DISABLED counts.
     */
    private boolean hasDataLimitFor(List<NetworkTemplate> templates) throws CertificateFailureException {
        NetworkPolicy policy = findPolicyForTemplates(templates);
        return policy != null && (policy.limitBytes != NetworkPolicy.LIMIT_DISABLED);
    }

    @Override
    public void setBackgroundRestricted(boolean restrict) throws CertificateFailureException {
        try {
            policyManager.setRestrictBackground(restrict);
        } catch (RemoteException | SecurityException error) {
            Log.d("example-mdm-service", String.format("[%s][setBackgroundRestrictionState] Err: %s", getClass(), error));
            throw new CertificateFailureException(error);
        }
    }

    @Override
    public boolean isBackgroundRestricted() throws CertificateFailureException {
        try {
            return policyManager.getRestrictBackground();
        } catch (RemoteException | SecurityException error) {
            Log.d("example-mdm-service", String.format("[%s][isBackgroundRestrictionEnabled] Err: %s", getClass(), error));
            throw new CertificateFailureException(error);
        }
    }

    @Override
    public boolean hasDataLimit(String subscriberId) throws CertificateFailureException {
        boolean hasLimit = false;
        // A null or empty subscriber id skips the template match and goes straight to the
        // metered-rule check.
        if (!TextUtils.isEmpty(subscriberId)) {
            List<NetworkTemplate> templates = templateSource.getTemplates(subscriberId);
            hasLimit = hasDataLimitFor(templates);
        }
        // The fallback also runs when the matched policy has LIMIT_DISABLED; for example, a
        // disabled limit on this subscriber still gives true if another metered policy has a
        // limit.
        if (!hasLimit) {
            hasLimit = hasAnyDataLimit();
        }
        return hasLimit;
    }
}
