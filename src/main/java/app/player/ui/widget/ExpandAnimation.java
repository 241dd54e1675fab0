package app.player.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows the target's height from 1 to targetHeight; at the end the height wraps the content, since
 * targetHeight leaves out padding and margins.
 */
public class ExpandAnimation extends Animation {
    public final View target;
    public final View owner;
    public final int targetHeight;

    public ExpandAnimation(View target, View owner, int targetHeight) {
        this.target = target;
        this.owner = owner;
        this.targetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        target.getLayoutParams().height = interpolatedTime == 1f ? ViewGroup.LayoutParams.WRAP_CONTENT
                : Math.max(1, (int) (targetHeight * interpolatedTime));
        owner.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
