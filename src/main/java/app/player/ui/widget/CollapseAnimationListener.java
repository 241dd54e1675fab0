package app.player.ui.widget;

import android.view.animation.Animation;

import com.sydarix.dingultube.ui.ExpandableLinearLayout;

/**
 * Tells the layout's listener that it has collapsed once the animation ends.
 */
public class CollapseAnimationListener extends ExpandAnimationListener {

    public CollapseAnimationListener(ExpandableLinearLayout layout) {
        super(layout);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (layout.expandListener != null) {
            layout.expandListener.onCollapse();
        }
    }
}
