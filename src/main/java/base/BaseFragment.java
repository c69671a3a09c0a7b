package base;

import android.content.Context;

import androidx.fragment.app.Fragment;

/** Base of the app's fragments: tells the subclass once a context is attached. */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onContextReady(context);
    }

    protected abstract void onContextReady(Context context);
}
