package app.player.ui.widget;

import android.view.animation.Animation;

import com.sydarix.dingultube.ui.ExpandableLinearLayout;

/**
 * Tells the layout's listener that it has collapsed once the animation ends.
 */
public class CollapseAnimationListener implements Animation.AnimationListener {
    public final ExpandableLinearLayout layout;

    public CollapseAnimationListener(ExpandableLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (layout.expandListener != null) {
            layout.expandListener.onCollapse();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
