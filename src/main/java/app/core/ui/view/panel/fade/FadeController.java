package app.core.ui.view.panel.fade;

import android.view.View;

/**
 * Fades a view by an amount from 0 (shown) to 1 (faded out).
 */
public class FadeController {
    public final View view;
    public boolean fadedOut;

    public FadeController(View view) {
        this.view = view;
    }

    public void fadeTo(float amount) {
        fadedOut = amount >= 1f;
        view.animate().alpha(1f - amount).start();
    }
}
