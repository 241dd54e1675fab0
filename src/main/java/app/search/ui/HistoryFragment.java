package app.search.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.search.BaseFragment;

import com.sydarix.dingultube.R;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the history tabs and the horizontal pager that shows their pages.
 */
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
        pagerAdapter = new HistoryPagerAdapter(this);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // The adapter must be set before the tab attach below, which throws if the pager has no
        // adapter.
        viewPager.setAdapter(pagerAdapter);
        // Multiply the pager's inner RecyclerView touch slop so a page swipe needs a longer drag.
        try {
            // The field is looked up by name. If it is absent or of another type, the catch prints
            // the stack trace and the default slop stays, with no other effect.
            Field rvField = ViewPager2.class.getDeclaredField("l");
            rvField.setAccessible(true);
            RecyclerView recyclerView = (RecyclerView) rvField.get(viewPager);
            Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
            touchSlopField.setAccessible(true);
            int touchSlop = (int) touchSlopField.get(recyclerView);
            // For example, a slop of 8 px becomes 64 px.
            touchSlopField.set(recyclerView, touchSlop*8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        b.f.a.b.i0.c_2 tabLayoutMediator =
        new b.f.a.b.i0.c_2(tabLayout, viewPager,
            new b.f.a.b.i0.c_2.b_2() {
            }
        );
        // Attach the mediator: link page and tab callbacks, observe the adapter, then build the tabs.
        if (tabLayoutMediator.f) {
            // Attaching a second time throws rather than registering callbacks twice.
            throw new IllegalStateException("TabLayoutMediator is already attached");
        }
        tabLayoutMediator.e = tabLayoutMediator.b.getAdapter();
        if (tabLayoutMediator.e == null) {
            throw new IllegalStateException("TabLayoutMediator attached before ViewPager2 has an adapter");
        }
        tabLayoutMediator.f = true;
        tabLayoutMediator.g = new b.f.a.b.i0.c_2.c_3(tabLayoutMediator.a);
        tabLayoutMediator.b.a(tabLayoutMediator.g);
        tabLayoutMediator.h = new b.f.a.b.i0.c_2.d_2(tabLayoutMediator.b);
        tabLayoutMediator.a.a(tabLayoutMediator.h);
        // The adapter data observer is registered only when c is set.
        if (tabLayoutMediator.c) {
            tabLayoutMediator.i = tabLayoutMediator.new a();
            tabLayoutMediator.e.registerAdapterDataObserver(tabLayoutMediator.i);
        }
        tabLayoutMediator.a();
        tabLayoutMediator.a.a(tabLayoutMediator.b.getCurrentItem(), 0.0F, true);
        return root;
    }

    /**
     * Page count depends on API level: 4 pages on API 26 and later, 3 otherwise.
     */
    public static class HistoryPagerAdapter extends FragmentStateAdapter {
        private List<String> tabTitles = new ArrayList<String>();
        private List<Fragment> fragments = new ArrayList<Fragment>();

        public HistoryPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public int getItemCount() {
            if (SummaryFragment.isApi26OrLater()) {
                return 4;
            }
            return 3;
        }
    }
}
