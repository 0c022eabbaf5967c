/*
 * Placeholder page that shows the fragment_empty layout and carries an integer key from its
 * "EMPTY_BUNDLE_KEY" argument; MainActivity reads the key through getEmptyKey to pick what the tab
 * does.
 */
package tw.com.peltanor.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import tw.com.peltanor.twtm.R;

public class EmptyFragment extends Fragment {

    private int emptyKey;
    private View rootView;

    public static EmptyFragment newInstance() {
        return new EmptyFragment();
    }

    int getEmptyKey() {
        return this.emptyKey;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the key stays 0, which matches none of the action cases in
            // MainActivity.
            emptyKey = getArguments().getInt("EMPTY_BUNDLE_KEY");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated only on the first call; later calls return the same view object.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_empty, container, false);
        }
        return rootView;
    }

}
