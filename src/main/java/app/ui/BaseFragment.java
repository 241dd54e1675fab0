package app.ui;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * The common base of the app's screens. MainActivity hands Back presses and activity results to
 * the fragments in its container through it.
 */
public class BaseFragment extends Fragment {
    public View rootView;

    /** Returns true when the fragment consumed the Back press. */
    public boolean onBackPressed() {
        return false;
    }

    /** Returns true when the fragment consumed the activity result. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
