/*
 * Forwards the end of an expand animation to the layout's expandListener.
 * CollapseAnimationListener reuses the layout field and overrides only the end callback.
 */
package app.player.ui.widget;

import android.view.animation.Animation;

import com.sydarix.dingultube.ui.ExpandableLinearLayout;

/**
 * Tells the layout's listener that it has expanded once the animation ends.
 */
public class ExpandAnimationListener implements Animation.AnimationListener {
    public final ExpandableLinearLayout layout;

    public ExpandAnimationListener(ExpandableLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The listener is optional; with none set, the end of the animation goes unreported.
        if (layout.expandListener != null) {
            layout.expandListener.onExpand();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
