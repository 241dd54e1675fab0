package app.player.ui.widget;

import android.animation.ValueAnimator;

import com.sydarix.dingultube.ui.MediaProgressBar;

/**
 * Applies each step of the bar's fade-in, an alpha from 0 to 255.
 */
public class FadeInUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final MediaProgressBar bar;

    public FadeInUpdateListener(MediaProgressBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        MediaProgressBar.setBarAlpha(bar, (int) animation.getAnimatedValue());
    }
}
