/*
 * Contract for an on/off policy tied to a PolicyParam; setEnabled may fail with
 * FeatureControlException.
 */
package policy3;

import app.featurecontrol.FeatureControlException;

public interface PolicySetting {

    PolicyParam getParam();

    void reset();

    boolean isEnabled() ;

    void setEnabled(boolean enabled) throws FeatureControlException ;

    boolean isConfigured();
}
