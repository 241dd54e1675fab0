/*
 * Overlay seek bar whose time label follows the thumb and which fades out one second after the
 * last touch. Touch events restart a delayed hide message, the handler turns it into an animated
 * fadeOut, and a tap while hidden fades the controls back in; alpha, controlsHidden and
 * fadeAnimator carry this state between those paths. The child views are looked up in
 * onFinishInflate, which must run before any alpha change. User drags report positions in seconds
 * to the SeekListener.
 */
package com.sydarix.dingultube.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.player.ui.widget.FadeInUpdateListener;

import com.sydarix.dingultube.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MediaProgressBar extends FrameLayout {
  public static interface SeekListener {
    void onChanged(float sec);

    void onFinished(float sec);
  }

  /**
   * Current opacity from 0 to 255, used as the start value of the next fade.
   */
  public int alpha;
  public boolean controlsHidden;
  public SeekBar progressBar;
  public View progressBarBackground;
  public TextView timeView;
  public SeekListener seekListener;
  public ValueAnimator fadeAnimator;
  public Handler hideHandler;

  public MediaProgressBar(Context context) {
    super(context);
    alpha = 255;
    // Message 100 is the delayed hide request posted by dispatchTouchEvent; the handler is tied to
    // the constructing thread's looper.
    hideHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        if (msg.what == 100) {
          fadeOut(true);
        }
      }
    };
  }

  public MediaProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    alpha = 255;
    hideHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        if (msg.what == 100) {
          fadeOut(true);
        }
      }
    };
  }

  public MediaProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    alpha = 255;
    hideHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        if (msg.what == 100) {
          fadeOut(true);
        }
      }
    };
  }

  public MediaProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    alpha = 255;
    hideHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        if (msg.what == 100) {
          fadeOut(true);
        }
      }
    };
  }

  /**
   * Static access to the private setAlpha for the fade-out update listener.
   */
  public static void setBarAlpha(MediaProgressBar mediaProgressBar, int alpha) {
    mediaProgressBar.setAlpha(alpha);
  }

  private void setAlpha(int alpha) {
    this.alpha = alpha;
    // mutate keeps the alpha change from reaching other users of the same thumb drawable; the
    // views take alpha scaled to 0 to 1, so 128 becomes about 0.5.
    progressBar.getThumb().mutate().setAlpha(this.alpha);
    progressBarBackground.setAlpha((float) this.alpha / 0xFF);
    timeView.setAlpha((float) this.alpha / 0xFF);
    // At 0 the label and background become INVISIBLE, so they still keep their layout space.
    progressBarBackground.setVisibility(alpha == 0? View.INVISIBLE: View.VISIBLE);
    timeView.setVisibility(alpha == 0? View.INVISIBLE: View.VISIBLE);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Removing before posting keeps one pending hide, so the fade starts 1000 ms after the latest
    // touch.
    hideHandler.removeMessages(100);
    hideHandler.sendEmptyMessageDelayed(100, 1000);
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    progressBar = findViewById(R.id.media_progress_bar);
    progressBarBackground = findViewById(R.id.media_progress_bar_background);
    timeView = findViewById(R.id.media_progress_bar_time);

    fadeOut(false);

    progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is in milliseconds: under one hour 75000 shows 1:15, above it 3725000 shows
        // 1:02:05; UTC keeps the epoch date from shifting by the local offset.
        final String pattern = (progress < 3600000 ? "m:ss" : "H:mm:ss");
        DateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String s = formatter.format(new Date(progress));
        timeView.setText(s);
        FrameLayout.LayoutParams params = (LayoutParams) timeView.getLayoutParams();
        // Centers the label on the thumb and clamps it inside the bar: width 1000, progress 30000
        // of 60000 and a label 80 wide give 500 minus 40 = 460.
        params.leftMargin = (int) ((float) progressBar.getWidth() * progress / seekBar.getMax()) -
            (timeView.getWidth() / 2);
        params.leftMargin = Math.max(0, params.leftMargin);
        params.leftMargin = Math.min(progressBar.getWidth() - timeView.getWidth(), params.leftMargin);
        timeView.setLayoutParams(params);
        if (fromUser && seekListener != null) {
          // The max is the duration in milliseconds, so progress / 1000 is the position in seconds.
          float newPosition = progress / 1000f;
          seekListener.onChanged(newPosition);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // The final position is reported only when the max exceeds 1000 ms.
        if (seekListener != null && seekBar.getMax() > 1000) {
          seekListener.onFinished(seekBar.getProgress() / 1000f);
        }
      }
    });
  }

  public final void fadeOut(boolean animate) {
    // Returning when already hidden keeps repeated hide messages from restarting the fade.
    if (controlsHidden) {
      return;
    }
    controlsHidden = true;
    if (animate) {
      // Cancelling the running animator stops a fade-in and this fade-out from both setting alpha.
      if (fadeAnimator != null) {
      fadeAnimator.cancel();
      }
      fadeAnimator = ValueAnimator.ofInt(alpha, 0);
      fadeAnimator.setDuration(200).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          setBarAlpha(MediaProgressBar.this, (int) animation.getAnimatedValue());
        }
      });
      fadeAnimator.start();
    } else {
      setAlpha(0);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (controlsHidden && event.getAction() == MotionEvent.ACTION_UP &&
        controlsHidden) {
      controlsHidden = false;
      if (fadeAnimator != null) {
        fadeAnimator.cancel();
      }
      fadeAnimator = ValueAnimator.ofInt(alpha, 0xFF);
      fadeAnimator.setDuration(200).addUpdateListener(new FadeInUpdateListener(this));
      fadeAnimator.start();
    }
    // Consumes every event so the rest of the gesture comes here.
    return true;
  }

  public void setListener(SeekListener listener) {
    seekListener = listener;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // While hidden the seek bar gets no touches, so a tap only reveals the controls and cannot
    // seek.
    if (controlsHidden) {
      return true;
    }
    return super.onInterceptTouchEvent(event);
  }
}
