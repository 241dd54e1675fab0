/*
 * Holds one time in seconds and reports it to each listener it is applied to through
 * onTimeChanged.
 */
package app.player;

public final class TimeCallback implements YouTubePlayerImpl.ListenerAction {
  private final float time;

  public TimeCallback(float time) {
    this.time = time;
  }

  @Override public final void apply(VideoPlayer.PlayerListener listener) {
    listener.onTimeChanged(time);
  }
}
