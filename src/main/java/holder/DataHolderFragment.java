package holder;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** A fragment without a view that keeps the screen's sign-in token across configuration changes. */
public class DataHolderFragment extends Fragment {

    public String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
