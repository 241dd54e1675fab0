/*
 * Animates a collapse by rewriting the target's layout height on every frame and asking the owner
 * to lay out again, so the view shrinks in place.
 */
package app.player.ui.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Shrinks the target's height from initialHeight to 1, the collapsed height the list rows bind.
 */
public class CollapseAnimation extends Animation {
    public final View target;
    public final View owner;
    public final int initialHeight;

    public CollapseAnimation(View target, View owner, int initialHeight) {
        this.target = target;
        this.owner = owner;
        this.initialHeight = initialHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With initialHeight 200, time 0.5 gives 100; time 1 would give 0, so Math.max holds it at
        // 1.
        target.getLayoutParams().height = Math.max(1, initialHeight - (int) (initialHeight * interpolatedTime));
        owner.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Returning true reports that the animation changes the view's bounds.
        return true;
    }
}
