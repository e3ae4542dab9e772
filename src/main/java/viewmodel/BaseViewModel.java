package viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * Base of the enrolment screens' view models (written: its subclasses and their factory name it
 * and call nothing of its own): an androidx ViewModel.
 */
public abstract class BaseViewModel extends ViewModel {
}
