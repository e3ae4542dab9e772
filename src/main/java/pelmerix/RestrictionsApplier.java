/*
 * Sets restrictions for one package; implementations differ in which manager writes them.
 */
package pelmerix;

import android.os.Bundle;

interface RestrictionsApplier {

    void applyRestrictions(String packageName, Bundle bundle);
}
