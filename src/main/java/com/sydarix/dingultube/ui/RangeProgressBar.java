/*
 * Shows playback progress inside a zoomed time window around one cue and lets the user drag two
 * bracket handles to set a range around it. setRange stores the cue times, the range ends and the
 * media duration, derives the window minBound..maxBound, and updateBrackets maps each time onto an
 * x position across the view width. setCurrentTime maps playback time into seek bar progress
 * within the same window. onFinishInflate binds the child views by ID, so it must run before any
 * other call. ThumbTouchListener moves leftPos or rightPos while dragging and reports both to the
 * listener on release.
 */
package com.sydarix.dingultube.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydarix.dingultube.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RangeProgressBar extends FrameLayout {
    public interface OnRangeChangedListener {
        void onRangeChanged(float l, float r);
    }
    public SeekBar seekBar;

    public boolean rangeActive;
    /**
     * ccStart/ccEnd are the cue times, leftPos/rightPos the draggable range ends, all in seconds;
     * minBound..maxBound is the window that the view width represents.
     */
    public float ccStart, ccEnd, leftPos, rightPos, duration, minBound, maxBound;
    public ImageView leftBracket, rightBracket, ccLeftBracket, ccRightBracket;
    public TextView timeText;
    public OnRangeChangedListener listener;


    public void reset() {
        rangeActive = false;
        seekBar.setProgress(0);
        leftBracket.setVisibility(GONE);
        rightBracket.setVisibility(GONE);
        ccLeftBracket.setVisibility(GONE);
        ccRightBracket.setVisibility(GONE);
    }

    public void setRange(float ccStart, float ccEnd, float start, float end, float duration) {
        this.ccStart = ccStart;
        this.ccEnd = ccEnd;
        this.leftPos = start;
        this.rightPos = end;
        this.duration = duration;
        // The visible window is the cue range padded by one second, clamped to the media
        minBound = this.ccStart - 1;
        if (minBound < 0) minBound = 0;
        maxBound = this.ccEnd + 1;
        if (maxBound > this.duration) maxBound = this.duration;
        updateBrackets();
    }

    public final void updateBrackets() {
        // If any check fails, all four brackets are hidden and progress is zeroed; for example
        // leftPos equal to rightPos, or a range end beyond the duration.
        if (ccStart >= ccEnd || leftPos >=rightPos || rightPos > duration || ccEnd > duration
                || leftPos < 0 || ccStart < 0) {
            rangeActive=false;
            seekBar.setProgress(0);
            leftBracket.setVisibility(GONE);
            rightBracket.setVisibility(GONE);
            ccLeftBracket.setVisibility(GONE);
            ccRightBracket.setVisibility(GONE);
            return;
        }

        rangeActive = true;
        leftBracket.setVisibility(VISIBLE);
        rightBracket.setVisibility(VISIBLE);
        ccLeftBracket.setVisibility(VISIBLE);
        ccRightBracket.setVisibility(VISIBLE);
        // Each time maps linearly into the window and is then shifted by half the bracket width so
        // the bracket is centred on it; with window 9..21 s, width 1200 px and leftPos 12, the
        // centre is (12-9)/12*1200 = 300 px.
        leftBracket.setX((leftPos-minBound)/(maxBound-minBound)*getWidth()-leftBracket.getWidth()/2);
        rightBracket.setX((rightPos-minBound)/(maxBound-minBound)*getWidth()-rightBracket.getWidth()/2);
        ccLeftBracket.setX((ccStart-minBound)/(maxBound-minBound)*getWidth()-leftBracket.getWidth()/2);
        ccRightBracket.setX((ccEnd-minBound)/(maxBound-minBound)*getWidth()-rightBracket.getWidth()/2);
    }

    public RangeProgressBar(Context context) {
        super(context);
    }

    public RangeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RangeProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        seekBar = findViewById(R.id.media_progress_bar);
        // Progress is stored in ten-thousandths of the window, which setCurrentTime relies on.
        seekBar.setMax(10000);
        // The progress bar only follows playback, so touches on it are swallowed
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // mutate() keeps the transparent thumb from altering drawable state shared with other
        // views loaded from the same resource.
        seekBar.getThumb().mutate().setAlpha(0);
        timeText = findViewById(R.id.media_progress_bar_time);
        leftBracket = findViewById(R.id.left_bracket);
        rightBracket = findViewById(R.id.right_bracket);
        ccLeftBracket = findViewById(R.id.cc_left_bracket);
        ccRightBracket = findViewById(R.id.cc_right_bracket);
        leftBracket.setOnTouchListener(new ThumbTouchListener());
        rightBracket.setOnTouchListener(new ThumbTouchListener());
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Brackets placed before layout or at another width are placed again at the new size.
        if (changed && rangeActive) updateBrackets();
    }

    /**
     * Times outside the window are pinned to its edges; with window 9..21 s, time 15 gives 0.5 and
     * progress 5000, and time 30 gives progress 10000.
     */
    public void setCurrentTime(float timeSec) {
        if (rangeActive) {
            if (timeSec < minBound)
                timeSec = minBound;
            if (timeSec > maxBound)
                timeSec = maxBound;

            float val = (timeSec - minBound)/(maxBound-minBound);
            seekBar.setProgress((int) (val*10000));
        } else {
            seekBar.setProgress(0);
        }

    }

    // Drags a range bracket and shows its offset from the cue start while dragging
    public class ThumbTouchListener implements OnTouchListener {

        public float dragStartX;
        public float handleStart;
        public float minGap;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Adding the bracket's own x turns the touch into this layout's coordinates, so the
            // drag delta is unaffected by the bracket moving under the finger.
            float posX = v.getX() + event.getX();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dragStartX = posX;
                handleStart = (v == rightBracket) ? rightPos : leftPos;
                // The ends must stay at least half a second apart, or the cue length if that is
                // shorter; a 0.3 s cue allows a 0.3 s gap.
                minGap = Math.min(0.5f, ccEnd-ccStart);
                timeText.setVisibility(VISIBLE);
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
                // The pixel delta becomes seconds in proportion to the window; with 1200 px and a
                // 12 s window, a 100 px drag moves 1 s.
                float relativeMove = (posX-dragStartX)/ getWidth();
                float absMoveSec = (maxBound-minBound)*relativeMove;
                if (v == rightBracket) {
                    // Only the gap to the other end is enforced here; a rightPos past the duration
                    // or a leftPos below 0 makes updateBrackets hide the brackets.
                    rightPos = Math.max(handleStart+absMoveSec, leftPos+minGap);
                } else {
                    leftPos = Math.min(handleStart+absMoveSec, rightPos-minGap);
                }
                updateBrackets();
            }
            String str;
            // The label shows the dragged end's offset from the cue start and is refreshed on
            // every action, including the initial down.
            float rangeLength = ((v == rightBracket) ? rightPos : leftPos) -ccStart;
            final String format;
            if (rangeLength < 60) {
                format = "s.SSS";
            } else if (rangeLength < 3600) {
                format = "m:ss.SSS";
            } else {
                format = "H:mm:ss.SSS";
            }
            // With UTC as the zone, the offset formats as a duration from the epoch; for example
            // 75.5 s picks m:ss.SSS and shows 1:15.500, and -1.25 s shows -1.250.
            DateFormat correctTimeFormat = new SimpleDateFormat(format, Locale.US);
            correctTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (rangeLength >= 0)
                str = correctTimeFormat.format(new Date((int) (rangeLength * 1000)));
            else {
                str = "-" + correctTimeFormat.format(new Date((int) (-rangeLength * 1000)));
            }
            timeText.setText(str);
            LayoutParams lp = (LayoutParams) timeText.getLayoutParams();

            // The label is centred over the dragged bracket, then clamped so it stays fully inside
            // the view.
            lp.leftMargin = (int) (getWidth()* (((v ==rightBracket) ? rightPos : leftPos) - minBound)/(maxBound-minBound)) - timeText.getWidth()/2;
            lp.leftMargin = Math.max(0, lp.leftMargin);
            lp.leftMargin = Math.min(getWidth()-timeText.getWidth(), lp.leftMargin);
            timeText.setLayoutParams(lp);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (listener != null)
                    listener.onRangeChanged(leftPos, rightPos);
                timeText.setVisibility(GONE);
            }
            // Returning true for every action keeps the rest of the gesture on this bracket.
            return true;
        }
    }

    public void setListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }
}
