package com.sydarix.dingultube.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.search.ui.HistoryFragment;
import app.search.ui.MainScreens;
import app.store.WatchHistoryStore;
import app.store.WordHistoryStore;

import com.sydarix.dingultube.MainActivity;
import com.sydarix.dingultube.R;
import com.sydarix.dingultube.data.WordHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rows of the history pages open and close their details. */
@RunWith(RobolectricTestRunner.class)
public class ViewHistoryRowTest {

    @Test
    public void aWordRowExpandsOnATapAndCollapsesOnTheNext() {
        WatchHistoryStore.instance = null;
        WordHistoryStore.instance = null;
        WatchHistoryStore.getInstance(RuntimeEnvironment.getApplication())
                .addWatch("v1", "Video v1", 100, 20, 180000, System.currentTimeMillis(), "Talks", false, false, null);
        WordHistory word = new WordHistory();
        word.vid = "v1";
        word.word = "hello";
        word.sentence = "Hello there";
        word.largerSentence = "Hi\nHello there\nBye";
        word.markedTimeMs = System.currentTimeMillis();
        WordHistoryStore.getInstance(RuntimeEnvironment.getApplication()).addWord(word);
        MainActivity a = MainScreens.start();
        MainScreens.tap(a, R.id.history_button_container);
        ((HistoryFragment) MainScreens.shown(a)).viewPager.setCurrentItem(1, false);
        MainScreens.idle();
        View row = MainScreens.item((RecyclerView) a.findViewById(R.id.word_history_list), 0);
        ExpandableLinearLayout details = row.findViewById(R.id.expandableView);
        int[] told = new int[2];
        details.setExpandListener(new ExpandableLinearLayout.ExpandListener() {
            @Override public void onExpand() { told[0]++; }
            @Override public void onCollapse() { told[1]++; }
        });
        assertEquals(1, details.getLayoutParams().height);

        ViewPlayerTest.tap(row, 5, 5);
        ViewPlayerTest.wait(500);
        assertTrue(details.isExpanded());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, details.getLayoutParams().height);
        assertTrue(details.getHeight() > 1);
        assertEquals(1, told[0]);

        ViewPlayerTest.tap(row, 5, 5);
        ViewPlayerTest.wait(500);
        assertFalse(details.isExpanded());
        assertEquals(1, details.getLayoutParams().height);
        assertEquals(1, told[1]);
    }
}
