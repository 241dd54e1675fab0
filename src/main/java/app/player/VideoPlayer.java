/*
 * Declares the playback contract that player implementations share: listeners hear about time,
 * state, loop, speed-option and seek events, and players move through the states of PlayerState.
 */
package app.player;

import java.util.List;

public interface VideoPlayer {
  /**
   * This is a class with empty methods, so a listener overrides only the events it needs.
   */
  class PlayerListener {
    public void onTimeChanged(float sec) {
    }
    public void onStateChanged(PlayerState state) {
    }
    public void onLoopRestarted() {
    }
    public void onLoopStopped() {
    }
    public void onSpeedOptions(List<String> speeds) {
    }
    public void onSeekCompleted() {
    }
  }
  enum PlayerState {
    IDLE,
    PREPARING,
    PLAYING,
    PAUSED,
    ENDED,
    ERROR
  }

  void playMuted();
  void open(String url);
  PlayerState getState();

  float getCurrentTimeSec();
  float getDurationSec();
  void play();
  void pause();
  boolean isPlaying();
  void seekTo(float sec);
  boolean setLoop(float startSec, float endSec);
  void stopLoop();
  List<String> getSpeedOptions();
  void setSpeed(String speed);
  void reset();
  void addListener(PlayerListener listener);
}
