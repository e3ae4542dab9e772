/*
 * Declares a callback that performs an action on a view, with an argument holder that keeps a raw
 * Bundle; the variant subclasses add no members, so they differ only by type.
 */
package accessibility;

import android.os.Bundle;
import android.view.View;

public interface ActionHandler {
    boolean perform(View view, ActionArguments arguments);

    abstract class ActionArguments {
        /**
         * Package-private and null until setArguments is called.
         */
        Bundle bundle;

        public void setArguments(Bundle bundle) {
            this.bundle = bundle;
        }
    }

    final class ActionVariantB extends ActionArguments {
    }

    final class ActionVariantC extends ActionArguments {
    }

    final class ActionVariantD extends ActionArguments {
    }

    final class ActionVariantE extends ActionArguments {
    }

    final class ActionVariantF extends ActionArguments {
    }

    final class ActionVariantG extends ActionArguments {
    }

    final class ActionVariantH extends ActionArguments {
    }
}
