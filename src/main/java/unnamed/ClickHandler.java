/*
 * Dispatches a view click to one of four ControlPanel actions, picked by an integer kind fixed at
 * construction; the target is cast to ControlPanel on each click.
 */
package unnamed;

import android.view.View;

import app.core.ui.view.panel.ControlPanel;
import app.core.ui.view.panel.fade.FadeController;

// Routes a click to one of the panel's actions, chosen by kind
public final class ClickHandler implements View.OnClickListener {
	/**
	 * Selects the branch in onClick: 0 fade, 1 visibility, 2 open, 3 close.
	 */
	public final int kind;
	public final Object target;

	@Override
	public final void onClick(View view){
		switch(kind){
			// fadedOut true gives a fade to 0.0, false gives 1.0.
			case 0: { FadeController fade = ((ControlPanel) target).fadeController; fade.fadeTo(fade.fadedOut?0.0F:1.0F); return; }
			case 1: {
				ControlPanel panel = (ControlPanel) target;
				if (panel.expanded) panel.visibilityToggler.show(); else panel.visibilityToggler.hide(); return;
			}
			// Passes the panel's open view, not the clicked view, to its open listener.
			case 2: { ControlPanel panel = (ControlPanel) target; panel.openListener.onClick(panel.openView); return; }
			case 3: { ControlPanel panel = (ControlPanel) target; panel.closeListener.onClick(panel.closeView); return; }
			// Any kind outside 0 to 3 throws a NullPointerException.
			default: throw null;
		}
	}
	public ClickHandler(int kind, Object target){
		this.kind = kind;
		this.target = target;
	}

}
