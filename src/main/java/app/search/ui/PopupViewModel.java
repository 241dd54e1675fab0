/*
 * ViewModel with no state; PopupFragment obtains one scoped to itself.
 */
package app.search.ui;

import androidx.lifecycle.ViewModel;

public class PopupViewModel extends ViewModel
{
	public PopupViewModel()
	{
	}
}
