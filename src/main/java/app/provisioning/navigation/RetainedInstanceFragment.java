package app.provisioning.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class RetainedInstanceFragment extends Fragment {
    public RetainedInstanceFragment() {
        // Empty constructor is required for fragment subclasses
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
    }
}
