package app.search;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.search.ui.PopupFragment;
import app.ui.BaseFragment;

/**
 * Pages of the dictionary popup: one PopupFragment per site, each showing the current query.
 */
public class SearchPagerAdapter extends FragmentStatePagerAdapter {
    public enum SearchMode { WORD }

    // "<search>" is replaced by the encoded query in PopupFragment.
    public static final String[] SITES = {
            "https://en.wiktionary.org/wiki/<search>",
            "https://dictionary.cambridge.org/dictionary/english/<search>",
            "https://www.google.com/search?tbm=isch&q=<search>"
    };

    public String query = "";
    public SearchMode mode = SearchMode.WORD;
    private Object shownPage;

    public SearchPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public int getPageCount() {
        return SITES.length;
    }

    /** Re-creates the pages for the current query. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /** Steps the shown page back through its history; false when it has none. */
    public boolean goBack() {
        return shownPage instanceof BaseFragment && ((BaseFragment) shownPage).onBackPressed();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        shownPage = object;
    }

    @Override
    public Fragment getItem(int position) {
        return PopupFragment.newInstance(SITES[position], query, true);
    }

    @Override
    public int getCount() {
        return getPageCount();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
