package app.core.ui.view.panel;

import android.view.View;

import app.core.ui.view.panel.fade.FadeController;
import app.core.ui.view.toggle.VisibilityToggler;

/**
 * A panel's parts that a click acts on: its fade, its shown part, and the open and close actions
 * with the views they are handed.
 */
public class ControlPanel {
    public FadeController fadeController;
    public boolean expanded;
    public VisibilityToggler visibilityToggler;
    public View.OnClickListener openListener;
    public View openView;
    public View.OnClickListener closeListener;
    public View closeView;
}
