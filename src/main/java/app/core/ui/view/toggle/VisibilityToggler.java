/*
 * Shows its one view by setting it VISIBLE and hides it as GONE, so the hidden view takes no
 * layout space.
 */
package app.core.ui.view.toggle;

import android.view.View;

/**
 * Shows or hides one view.
 */
public class VisibilityToggler {
    public final View view;

    public VisibilityToggler(View view) {
        this.view = view;
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }
}
