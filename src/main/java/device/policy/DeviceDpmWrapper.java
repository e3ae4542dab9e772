/*
 * Wraps a DevicePolicyService so callers can make device-policy calls without handling a missing
 * connection or failures themselves. The service is injected through setService, and until then
 * isConnected is false and each policy method only logs NOT_CONNECTED_MESSAGE. Every policy method
 * first checks isConnected, then delegates, catching any Exception and logging it. Setters return
 * nothing; queries return false, 0 or an empty Optional on failure, so callers cannot tell a
 * failure from a genuine negative or zero answer.
 */
package device.policy;

import android.app.admin.SystemUpdatePolicy;
import android.os.Bundle;

import app.prefs.DevicePolicyService;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceDpmWrapper
{
    private static final Logger LOG = LoggerFactory.getLogger(DeviceDpmWrapper.class);
    /**
     * Shared log text for every method that finds no service set.
     */
    private static final String NOT_CONNECTED_MESSAGE = "Device DPM Service connection is NULL";

    /**
     * Null until setService is called; every policy method reads it through isConnected, and it
     * can be replaced or cleared at any time.
     */
    private DevicePolicyService service;

    public DeviceDpmWrapper()
    {
        super();
    }

    /**
     * Returns true only when the delegated call completes without throwing; false means either no
     * service or an exception.
     */
    public boolean addUserRestriction(String restriction)
    {
        if (!isConnected())
        {
            LOG.error(NOT_CONNECTED_MESSAGE);
            return false;
        }

        try
        {
            service.addUserRestriction(restriction);
            return true;
        }
        catch (Exception e)
        {
            LOG.error("Exception generated while setting the user restriction", e);
            return false;
        }
    }

    public boolean clearUserRestriction(String restriction)
    {
        if (!isConnected())
        {
            LOG.error(NOT_CONNECTED_MESSAGE);
            return false;
        }

        try
        {
            service.clearUserRestriction(restriction);
            return true;
        }
        catch (Exception e)
        {
            LOG.error("Exception generated while clearing the user restriction", e);
            return false;
        }
    }

    /**
     * Returns 0 both on failure and when no features are disabled, so 0 alone does not prove the
     * call succeeded.
     */
    public int getKeyguardDisabledFeatures()
    {
        if (!isConnected())
        {
            LOG.error(NOT_CONNECTED_MESSAGE);
            return 0;
        }

        try
        {
            return service.getKeyguardDisabledFeatures();
        }
        catch (Exception e)
        {
            LOG.error("Exception generated while getting keyguard disabled features", e);
            return 0;
        }
    }

    /**
     * Optional.ofNullable turns a null policy from the service into empty, the same result as a
     * failure or missing connection.
     */
    public Optional<SystemUpdatePolicy> getSystemUpdatePolicy()
    {
        if (!isConnected())
        {
            LOG.error(NOT_CONNECTED_MESSAGE);
            return Optional.empty();
        }

        try
        {
            SystemUpdatePolicy policy = service.getSystemUpdatePolicy();
            LOG.debug("Get system update policy {}", policy);
            return Optional.ofNullable(policy);
        }
        catch (Exception e)
        {
            LOG.error("Exception while setting system update policy", e);
            return Optional.empty();
        }
    }

    /**
     * False here can mean the restriction is absent, no service is set, or the check threw.
     */
    public boolean hasUserRestriction(String restriction)
    {
        if (!isConnected())
        {
            LOG.error(NOT_CONNECTED_MESSAGE);
            return false;
        }

        try
        {
            return service.hasUserRestriction(restriction);
        }
        catch (Exception e)
        {
            LOG.error("Could not verify if userRestriction is set", e);
            return false;
        }
    }

    /**
     * The only connection test: a non-null service counts as connected, with no check that the
     * remote side is reachable.
     */
    public boolean isConnected()
    {
        return service != null;
    }

    /**
     * Errors are logged and swallowed; the caller gets no signal that the restrictions were not
     * applied.
     */
    public void setApplicationRestrictions(String packageName, Bundle setting)
    {
        if (!isConnected())
        {
            LOG.error(NOT_CONNECTED_MESSAGE);
            return;
        }

        try
        {
            service.setApplicationRestrictions(packageName, setting);
        }
        catch (Exception e)
        {
            LOG.error("Exception generated while setting application restriction", e);
        }
    }

    /**
     * Accepts null, which puts the wrapper back into the not-connected state.
     */
    public void setService(DevicePolicyService service)
    {
        this.service = service;
    }

    public void setGlobalSetting(String name, String value)
    {
        if (!isConnected())
        {
            LOG.error(NOT_CONNECTED_MESSAGE);
            return;
        }

        try
        {
            service.setGlobalSetting(name, value);
        }
        catch (Exception e)
        {
            LOG.error("Exception generated while setting the global setting", e);
        }
    }

    /**
     * The int is handed to the service unchanged; this wrapper does no validation of the bit
     * flags.
     */
    public void setKeyguardDisabledFeatures(int which)
    {
        if (!isConnected())
        {
            LOG.error(NOT_CONNECTED_MESSAGE);
            return;
        }

        try
        {
            service.setKeyguardDisabledFeatures(which);
        }
        catch (Exception e)
        {
            LOG.error("Exception generated while setting keyguard disabled features", e);
        }
    }

    public void setLongSupportMessage(String message)
    {
        if (!isConnected())
        {
            LOG.error(NOT_CONNECTED_MESSAGE);
            return;
        }

        try
        {
            service.setLongSupportMessage(message);
        }
        catch (Exception e)
        {
            LOG.error("Exception generated while setting long support message", e);
        }
    }

    /**
     * Takes an int flag rather than a boolean and forwards it as is.
     */
    public void setModifyAccountsDisabled(int isDisabled)
    {
        if (!isConnected())
        {
            LOG.error(NOT_CONNECTED_MESSAGE);
            return;
        }

        try
        {
            service.setModifyAccountsDisabled(isDisabled);
        }
        catch (Exception e)
        {
            LOG.error("Exception generated while setting modify accounts restriction", e);
        }
    }

    public void setSecureSetting(String name, String value)
    {
        if (!isConnected())
        {
            LOG.error(NOT_CONNECTED_MESSAGE);
            return;
        }

        try
        {
            service.setSecureSetting(name, value);
        }
        catch (Exception e)
        {
            LOG.error("Exception generated while setting the secure setting", e);
        }
    }

    public void setShortSupportMessage(String message)
    {
        if (!isConnected())
        {
            LOG.error(NOT_CONNECTED_MESSAGE);
            return;
        }

        try
        {
            service.setShortSupportMessage(message);
        }
        catch (Exception e)
        {
            LOG.error("Exception generated while setting short support message", e);
        }
    }

    /**
     * The debug line runs only after the service call returns without throwing.
     */
    public void setSystemUpdatePolicy(SystemUpdatePolicy policy)
    {
        if (!isConnected())
        {
            LOG.error(NOT_CONNECTED_MESSAGE);
            return;
        }

        try
        {
            service.setSystemUpdatePolicy(policy);
            LOG.debug("Set system update policy {}", policy);

        }
        catch (Exception e)
        {
            LOG.error("Exception while setting system update policy", e);
        }
    }
}
