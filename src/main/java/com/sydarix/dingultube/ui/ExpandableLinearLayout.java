/*
 * Animates a linear layout between collapsed and full height. toggle reads the expanded flag to
 * choose the direction: expanding measures the content height with getChildrenContentHeight and
 * grows from 1 px, collapsing shrinks from the current measured height, and each animation gets a
 * listener object built around this layout. The duration is 200 ms after initDuration, or derived
 * from the height when set to -1.
 */
package com.sydarix.dingultube.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import app.player.ui.widget.CollapseAnimation;
import app.player.ui.widget.CollapseAnimationListener;
import app.player.ui.widget.ExpandAnimation;
import app.player.ui.widget.ExpandAnimationListener;

public class ExpandableLinearLayout extends LinearLayout {

    /**
     * Sums the measured heights of visible descendants, recursing into nested groups so only leaf
     * views are counted; GONE children are skipped, and the group is made VISIBLE while measuring
     * and then restored. The height spec 0 for leaves equals an unspecified height, and their
     * width is capped at the group's width.
     */
    public static int getChildrenContentHeight(ViewGroup viewGroup) {
        viewGroup.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int visibility = viewGroup.getVisibility();
        viewGroup.setVisibility(View.VISIBLE);
        int totalHeight = 0;
        for (int i = 0, len = viewGroup.getChildCount(); i < len; i++) {
            View child = viewGroup.getChildAt(i);
            if (child.getVisibility() != GONE) {
                if (child instanceof ViewGroup) {
                    totalHeight += getChildrenContentHeight((ViewGroup) child);
                } else {
                    child.measure(MeasureSpec.makeMeasureSpec(
                            viewGroup.getWidth(), MeasureSpec.AT_MOST), 0);
                    totalHeight += child.getMeasuredHeight();
                }
            }
        }
        viewGroup.setVisibility(visibility);
        return totalHeight;
    }

    public boolean expanded;
    public int duration;
    public ExpandListener expandListener;


    public ExpandableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDuration();
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDuration();
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDuration();
    }

    public ExpandableLinearLayout(Context context) {
        super(context);
    }

    public final void initDuration() {
        duration = 200;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    public void toggle() {
        if (expanded) {
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int targetHeight = getChildrenContentHeight(this);
            // The height is set to 1 before the view becomes visible so the animation starts from
            // 1 px rather than from the laid-out height.
            getLayoutParams().height = 1;
            setVisibility(View.VISIBLE);
            Animation animation = new ExpandAnimation(this, this, targetHeight);
            animation.setAnimationListener(new ExpandAnimationListener(this));
            // A duration of -1 derives the duration from the height in dp.
            animation.setDuration(duration == -1 ?
                    (int) (targetHeight / getContext().getResources().getDisplayMetrics().density * 1.5) :
                    duration);
            startAnimation(animation);
        } else {
            int initialHeight = getMeasuredHeight();
            Animation animation = new CollapseAnimation(this, this, initialHeight);
            // With -1, an initial height of 300 px at density 2 is 150 dp, giving 225 ms.
            animation.setDuration(duration == -1 ?
                    (int) (initialHeight / getContext().getResources().getDisplayMetrics().density * 1.5) :
                    duration);
            animation.setAnimationListener(new CollapseAnimationListener(this));
            startAnimation(animation);
        }
    }

    /**
     * Only stores the flag; toggle consults it on its next call.
     */
    public void setExpanded(boolean expanded) {
        Log.e("layout", "" + expanded);
        this.expanded = expanded;
    }

    /**
     * Callbacks for expand and collapse events, held in expandListener.
     */
    public interface ExpandListener {
        void onExpand();

        void onCollapse();
    }
}
