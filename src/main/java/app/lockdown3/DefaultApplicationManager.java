/*
 * Sets or removes a default application for a task; both string arguments may be null, and
 * failures surface as ManagerGenericException.
 */
package app.lockdown3;

import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;

public interface DefaultApplicationManager{

    void removeDefaultApplication(final String embededAppOrNull, final String controlledApporNull) throws ManagerGenericException;

    void setDefaultApplication(final String embededAppOrNull, final String controlledApporNull) throws ManagerGenericException;
}
