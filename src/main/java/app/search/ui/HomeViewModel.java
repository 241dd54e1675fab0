package app.search.ui;

import androidx.lifecycle.ViewModel;

/**
 * Holds no state. HomeFragment and WebSearchFragment only obtain it.
 */
public class HomeViewModel extends ViewModel
{
	public HomeViewModel()
	{
	}
}
