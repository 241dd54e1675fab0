/*
 * Hosts the history screen: a horizontal ViewPager2 whose pages are child fragments for watched
 * videos, word history, bookmarks and, from API 26, stats. A TabLayout takes its labels from the
 * adapter's title list. onCreateView builds the adapter, raises the pager's swipe threshold
 * through reflection, and attaches a TabLayoutMediator that keeps the tabs and pages in step. The
 * adapter records each page it creates by position, so onBackPressed can pass back to the page
 * currently shown.
 */
package app.search.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.player.ui.screens.summary.StatsFragment;
import app.ui.BaseFragment;

import com.sydarix.dingultube.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseFragment {
    public HistoryPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.history_fragment, container, false);

        viewPager = root.findViewById(R.id.viewPager);
        tabLayout = root.findViewById(R.id.tabLayout);
        // Passing this fragment makes the pages child fragments of it.
        pagerAdapter = new HistoryPagerAdapter(this);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        viewPager.setAdapter(pagerAdapter);
        // Multiply the pager's inner RecyclerView touch slop so a page swipe needs a longer drag.
        try {
            // Both fields are private, so reflection is used; if either is missing or cannot be
            // accessed, the exception is printed and the default slop stays.
            Field rvField = ViewPager2.class.getDeclaredField("mRecyclerView");
            rvField.setAccessible(true);
            RecyclerView recyclerView = (RecyclerView) rvField.get(viewPager);
            Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
            touchSlopField.setAccessible(true);
            int touchSlop = (int) touchSlopField.get(recyclerView);
            // A slop of 16 px becomes 128 px.
            touchSlopField.set(recyclerView, touchSlop*8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TabLayoutMediator tabLayoutMediator =
        new TabLayoutMediator(tabLayout, viewPager,
            new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(TabLayout.Tab tab, int position) {
                    // tabTitles holds four titles, but tabs are made only for getItemCount pages,
                    // so the stats title is unused below API 26.
                    tab.setText(pagerAdapter.tabTitles.get(position));
                }
            }
        );
        // Attach the mediator: link page and tab callbacks, observe the adapter, then build the tabs.
        tabLayoutMediator.attach();
        return root;
    }

    /**
     * The pages are child fragments, so MainActivity does not see them. Back goes to the page shown.
     */
    @Override
    public boolean onBackPressed() {
        int current = viewPager.getCurrentItem();
        // The list may be shorter than the current index, or hold null, for a page not created
        // through this adapter; back is then not consumed.
        Fragment page = current < pagerAdapter.fragments.size() ? pagerAdapter.fragments.get(current) : null;
        return page instanceof BaseFragment && ((BaseFragment) page).onBackPressed();
    }

    public static class HistoryPagerAdapter extends FragmentStateAdapter {
        /**
         * Titles in page order; fragments is indexed by page position and filled as pages are
         * created.
         */
        private List<String> tabTitles = new ArrayList<String>();
        private List<Fragment> fragments = new ArrayList<Fragment>();

        public HistoryPagerAdapter(Fragment fragment) {
            super(fragment);
            tabTitles.add(fragment.getString(R.string.history_tab_videos));
            tabTitles.add(fragment.getString(R.string.history_tab_words));
            tabTitles.add(fragment.getString(R.string.history_tab_bookmarks));
            tabTitles.add(fragment.getString(R.string.history_tab_stats));
        }

        @Override
        public int getItemCount() {
            if (StatsFragment.isAtLeastOreo()) {
                return 4;
            }
            return 3;
        }

        /**
         * Pages in order: watched videos, word history, bookmarks, and the stats page on API 26+.
         */
        @Override
        public Fragment createFragment(int position) {
            Fragment page;
            if (position == 0) {
                page = WatchHistoryFragment.newInstance();
            } else if (position == 1) {
                page = WordHistoryFragment.newInstance();
            } else if (position == 2) {
                page = BookmarkFragment.newInstance();
            } else {
                page = new StatsFragment();
            }
            // The list is padded with nulls so any position can be set; creating page 2 first
            // gives [null, null, page]. A page created again replaces the old one.
            while (fragments.size() <= position) {
                fragments.add(null);
            }
            fragments.set(position, page);
            return page;
        }
    }
}
