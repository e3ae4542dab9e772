/*
 * A ThrowingTask whose run may throw only the two feature exceptions.
 */
package policy.feature;

import app.feature.FeatureException;
import app.feature.FeatureNotSupportedException;

public interface CommandTask extends ThrowingTask {
    @Override
    void run() throws FeatureException, FeatureNotSupportedException;
}
