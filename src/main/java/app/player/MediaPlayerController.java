package app.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * VideoPlayer over MediaPlayer drawing to a SurfaceView. Calls made before the player is prepared
 * are stored in pendingState and pendingSeekSec and applied once it is.
 */
public class MediaPlayerController implements VideoPlayer {
  public SurfaceHolder surfaceHolder;
  public SurfaceView surfaceView;
  public Set<PlayerListener> listeners = new HashSet<>();
  public PlayerState state = PlayerState.IDLE;
  public Context context;
  public MediaPlayer mediaPlayer;
  public float durationSec;
  public float currentTimeSec;
  public boolean looping;
  public float loopStartSec;
  public float loopEndSec;
  public float volume = 1.0f;
  public float seekTargetSec = -1;
  public float lastReportedSec;
  public boolean seeking;
  // Set once the current player is prepared; before that, requests are stored as pending.
  public boolean prepared;
  // Set by playMuted and cleared by play, so a muted play requested early starts muted.
  public boolean muted;
  // The callback of the last open, and whether its surface exists now.
  public SurfaceHolder.Callback surfaceCallback;
  public boolean surfaceExists;

  public Handler progressHandler = new Handler() {
    @Override
    public void handleMessage(android.os.Message msg) {
      // Message 100 is a 100 ms polling tick that reports time and enforces the loop. It
      // reschedules itself until reset removes it or the player is null.
      if (msg.what == 100 && mediaPlayer != null) {
        // While a seek is in flight the reported position is stale, so the tick only waits.
        if (seeking) {
          sendEmptyMessageDelayed(msg.what, 100);
          return;
        }
        float currentSec = millisToSeconds(mediaPlayer.getCurrentPosition());
        if (seekTargetSec != -1) {
          // Positions just short of the seek target (within 10 s) count as not yet arrived, so
          // listeners don't see the time jump back. With target 30, a reading of 29.6 waits, while
          // 12 stops waiting.
          if (currentSec < seekTargetSec && Math.abs(seekTargetSec - currentSec) < 10) {
            sendEmptyMessageDelayed(msg.what, 100);
            return;
          }
          seekTargetSec = -1;
        } else {
          // Only changes larger than 0.1 s are reported.
          if (Math.abs(lastReportedSec - currentSec) > 0.1) {
            currentTimeSec = currentSec;
            notifyListeners(l -> l.onTimeChanged(currentSec));
          }
        }
        lastReportedSec = currentTimeSec;
        if (looping) {
          // Drifting more than 3 s outside the loop, e.g. from a manual seek, cancels it. Just
          // past the end jumps back to the start.
          if (currentSec > loopEndSec + 3 || currentSec < loopStartSec - 3) {
            stopLoop();
          } else if (currentSec > loopEndSec) {
            seekTo(loopStartSec);
            notifyListeners(l -> l.onLoopRestarted());
          }
        }
        sendEmptyMessageDelayed(msg.what, 100);
      }
    }
  };

  /**
   * E.g. 1500 ms gives 1.5 s.
   */
  public final float millisToSeconds(int milliSeconds) {
    return milliSeconds / 1000f;
  }

  public MediaPlayerController(Context context, SurfaceView surfaceView) {
    this.context = context;
    this.surfaceView = surfaceView;
    this.surfaceHolder = surfaceView.getHolder();
  }

  public interface ListenerAction {
    void apply(PlayerListener listener);
  }

  @Override
  public PlayerState getState() {
    return state;
  }

  @Override
  public void open(String url) {
    reset();
    // Playback waits for the surface. Its creation starts the first player, later recreations only
    // reattach the display, and destruction detaches it while the player lives on. The callback of
    // an earlier open is replaced, and a surface that already exists starts the player at once.
    surfaceHolder.removeCallback(surfaceCallback);
    surfaceHolder.addCallback(surfaceCallback = new SurfaceHolder.Callback2() {
      @Override
      public void surfaceRedrawNeeded(SurfaceHolder surfaceHolder) {
      }

      @Override
      public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceExists = true;
        MediaPlayerController.this.surfaceHolder = surfaceHolder;
        if (mediaPlayer == null) {
          startPlayback(url);
        } else {
          mediaPlayer.setDisplay(MediaPlayerController.this.surfaceHolder);
        }
      }

      @Override
      public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (mediaPlayer != null) {
          mediaPlayer.setDisplay(surfaceHolder);
        }
      }

      @Override
      public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceExists = false;
        if (mediaPlayer != null) {
          mediaPlayer.setDisplay(null);
        }
      }
    });
    if (surfaceExists) {
      startPlayback(url);
    }
  }

  public PlayerState pendingState = PlayerState.IDLE;
  public float pendingSeekSec = -1;
  @Override
  public void play() {
    muted = false;
    if (prepared) {
      mediaPlayer.setVolume(volume, volume);
      mediaPlayer.start();
      setState(PlayerState.PLAYING);
    } else {
      pendingState = PlayerState.PLAYING;
    }
  }

  @Override
  public void pause() {
    if (prepared) {
      mediaPlayer.pause();
      setState(PlayerState.PAUSED);
    } else {
      pendingState = PlayerState.PAUSED;
    }
  }

  @Override
  public void playMuted() {
    muted = true;
    if (prepared) {
      mediaPlayer.setVolume(0, 0);
      mediaPlayer.start();
      setState(PlayerState.PLAYING);
    } else {
      pendingState = PlayerState.PLAYING;
    }
  }

  @Override
  public void seekTo(float sec) {
    // Negative targets are clamped to 0.
    if (sec < 0) {
      sec = 0;
    }
    if (prepared) {
      seeking = true;
      mediaPlayer.seekTo((int) (sec * 1000), MediaPlayer.SEEK_CLOSEST);
    } else {
      pendingSeekSec = sec;
    }
    // Time is set to the target at once, so getCurrentTimeSec reflects the seek before it
    // completes.
    currentTimeSec = seekTargetSec = sec;
    lastReportedSec = currentTimeSec;
    // Reported at once, as the player view does, so a loop restart that follows is not undone.
    notifyListeners(l -> l.onSeekCompleted());
  }

  @Override
  public float getDurationSec() {
    return durationSec;
  }

  @Override
  public float getCurrentTimeSec() {
    return currentTimeSec;
  }

  @Override
  public boolean setLoop(float startSec, float endSec) {
    // The range is clamped to [0, duration] and must still span at least 0.05 s. Otherwise false
    // is returned and the loop is left unchanged.
    if (state == PlayerState.IDLE || state == PlayerState.ERROR) {
      return false;
    }
    if (startSec < 0) {
      startSec = 0;
    }
    if (endSec > durationSec) {
      endSec = durationSec;
    }
    if (endSec - startSec < 0.05) {
      return false;
    }
    loopStartSec = startSec;
    loopEndSec = endSec;
    looping = true;
    // A position past the end, or more than 3 s before the start, jumps to the loop start.
    if (currentTimeSec > endSec || currentTimeSec < startSec - 3) {
      seekTo(startSec);
      for (PlayerListener l : listeners) {
        l.onLoopRestarted();
      }
    }
    return true;
  }

  @Override
  public void stopLoop() {
    // onLoopStopped fires only on an actual change from looping to not looping.
    if (!looping) {
      return;
    }
    looping = false;
    for (PlayerListener l : listeners) {
      l.onLoopStopped();
    }
  }

  @Override
  public List<String> getSpeedOptions() {
    List<String> res = new ArrayList<>();
    res.add("0.25");
    res.add("0.5");
    res.add("0.75");
    res.add("1");
    res.add("1.25");
    res.add("1.5");
    res.add("1.75");
    res.add("2");
    return res;
  }

  @Override
  public void setSpeed(String speed) {
    // A non-numeric speed throws here. With no player yet, the speed is not remembered.
    float f = Float.parseFloat(speed);
    if (mediaPlayer != null) {
      // Only the speed is marked as set, so the other parameters stay as they are.
      mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(f));
      // Setting a speed starts a prepared player, so a paused one is paused again.
      if (state == PlayerState.PAUSED) {
        mediaPlayer.pause();
      }
    }
  }

  @Override
  public void addListener(PlayerListener listener) {
    listeners.add(listener);
  }

  @Override
  public boolean isPlaying() {
    return state == PlayerState.PLAYING;
  }

  @Override
  public void reset() {
    // Ticks are removed before release so the handler never polls a released player.
    progressHandler.removeMessages(100);
    if (mediaPlayer != null) {
      try {
        mediaPlayer.release();
        mediaPlayer = null;
      } catch (Exception e) {
      }
    }
    seeking = false;
    prepared = false;
    seekTargetSec = -1;
    currentTimeSec = 0;
    durationSec = 0;
    setState(PlayerState.IDLE);
    looping = false;
    pendingSeekSec = -1;
  }
  public final void notifyListeners(ListenerAction callback) {
    for (PlayerListener l : listeners) {
      callback.apply(l);
    }
  }

  public final void setState(PlayerState state) {
    // Repeated states notify no one.
    if (this.state == state) {
      return;
    }
    this.state = state;
    notifyListeners(l -> l.onStateChanged(this.state));
  }

  public final void startPlayback(String videoUri) {
    videoUri = Uri.decode(videoUri);
    mediaPlayer = new MediaPlayer();
    try {
      mediaPlayer.setDataSource(context, Uri.parse(videoUri));
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          // Callbacks from a player that has since been replaced are ignored by comparing against
          // the current instance.
          if (mp == mediaPlayer) {
            setState(PlayerState.ENDED);
          }
        }
      });
      mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
          seeking = false;
          if (mp == mediaPlayer) {
            // A seek can resume output, so a paused player is paused again afterwards.
            if (state == PlayerState.PAUSED) {
              mediaPlayer.pause();
            }
          }
        }
      });
      mediaPlayer.setDisplay(surfaceHolder);
      setState(PlayerState.PREPARING);
      mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
          if (mediaPlayer == player) {
            prepared = true;
            durationSec = millisToSeconds(mediaPlayer.getDuration());

            // The player starts first. Then PAUSED requested earlier leads to pause(), a muted
            // play to playMuted(), and anything else, including the IDLE default, to play().
            mediaPlayer.start();
            if (pendingState == PlayerState.PAUSED) {
              pause();
            } else if (muted) {
              playMuted();
            } else {
              play();
            }

            // A seek requested before preparation is applied after the play state.
            if (pendingSeekSec != -1) {
              seekTo(pendingSeekSec);
            }

        // Polling and speed options start only once the current player is prepared.
        progressHandler.sendEmptyMessage(100);
        notifyListeners(l -> l.onSpeedOptions(getSpeedOptions()));
      }
    }
  });
      mediaPlayer.prepareAsync();
    } catch (IOException e) {
      e.printStackTrace();
      // A source that can't be set fails the open: the player is released and listeners hear it.
      reset();
      setState(PlayerState.ERROR);
    }
  }
}
