/*
 * Factory for the view-model provider that builds a DescriptionViewModel around the description it
 * was created with and rejects any other type.
 */
package enrollment10;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModel;

public class ViewModelFactory implements ViewModelProvider.Factory {
    private final String description;

    ViewModelFactory(String description) {
        this.description = description;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom also accepts supertypes, so asking for ViewModel.class yields a
        // DescriptionViewModel too; an unrelated class throws.
        if (modelClass.isAssignableFrom(DescriptionViewModel.class)) {
            return (T) new DescriptionViewModel(this.description);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
