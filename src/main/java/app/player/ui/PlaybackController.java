/*
 * Runs practice loops over a video range: it keeps a start and end second, tells the player to
 * loop between them, and records the user's voice or plays the recording back on each pass. The
 * range setters update the loop and clear the current take. startPlayback seeks into the range and
 * then either replays the current take or records a new one at a path chosen with the recording
 * store. A main-thread handler schedules auto recording and recorder stops after each loop
 * restart, and play, pause and reset first cancel pending messages.
 */
package app.player.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import app.player.Cue;
import app.player.VideoPlayer;
import app.player.ui.settings.PreferenceHelper;

import com.sydarix.dingultube.R;
import com.sydarix.dingultube.data.TimedTextRecording;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaybackController {

    public final Context context;

    public final VideoPlayer playback;

    public final AudioRecorder recorderPlayer;

    public Host host;
    /**
     * -1 marks an unset end. The range counts as set only when neither startSec nor endSec is -1.
     */
    public float startSec = -1f;
    public float endSec = -1f;
    public float previousStartSec = -1f;
    public float previousEndSec = -1f;
    /**
     * Audio file of the take for the current range; resetState clears it whenever the range
     * changes.
     */
    public String currentPath;
    /**
     * These two flags make the auto-record notice and the speaker error toast appear at most once
     * per controller.
     */
    public boolean autoRecordNoticeShown;
    public boolean speakerErrorShown;

    /**
     * Subtitle cues spanning the range. With null, takes go to the fixed getRecordingPath(0) path
     * and are not tracked in the store.
     */
    public List<Cue> cues;
    public final RecordingStore recordings;
    /**
     * True once a take has been started for the current range, so startPlayback(true) can replay
     * currentPath.
     */
    public boolean recordingStarted;
    public boolean autoRecordEnabled;

    public PlaybackController(Context context, VideoPlayer playback, AudioRecorder recorderPlayer,
                       RecordingStore recordings, Host ui) {
        this.context = context;
        this.playback = playback;
        this.recorderPlayer = recorderPlayer;
        this.recordings = recordings;
        // The listener is registered in the constructor, so loop events reach this controller from
        // creation on.
        this.playback.addListener(recorderListener);
        this.host = ui;
    }

    public VideoPlayer.PlayerListener recorderListener = new VideoPlayer.PlayerListener() {
        @Override
        public void onStateChanged(VideoPlayer.PlayerState playerState) {

        }

        @Override
        public void onSeekCompleted() {
            // A seek drops any pending auto-record start but leaves a queued recorder stop in
            // place.
            messageHandler.removeMessages(100);
        }

        @Override
        public void onLoopStopped() {
            // A stopped loop clears the range and halts both recording and voice playback.
            startSec = -1f;
            endSec = -1f;
            recorderPlayer.stopRecording();
            recorderPlayer.stopPlayback();
            messageHandler.removeMessages(100);
        }

        @Override
        public void onLoopRestarted() {
            // Example: a restart at time t pauses the video and queues a stop at t+3 s. With auto
            // recording on, startAutoRecord runs at t+2 s, cancels that stop, starts a new take
            // and resumes the video.
            playback.pause();
            messageHandler.sendEmptyMessageDelayed(101, 3000);
            if (autoRecordEnabled) {
                messageHandler.sendEmptyMessageDelayed(100, 2000);
            }
        }
    };

    /**
     * Cancels both messages, stops the recorder, clears the take, range and cues and ends the
     * player loop, then notifies the host, which is cast to PlayerUiController.
     */
    public void reset() {
        messageHandler.removeMessages(100);
        cancelRestartTimer();
        resetState();
        playback.stopLoop();
        startSec = -1f;
        endSec = -1f;
        previousStartSec = -1f;
        previousEndSec = -1f;
        cues = null;
        ((PlayerUiController) host).onLoopRangeChanged();
    }

    // Message 100 starts auto recording, message 101 stops the recorder.
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    recorderPlayer.stopRecording();
                    break;
                case 100:
                    // The range may have been cleared after the message was queued; if so, nothing
                    // starts.
                    if (isRangeSet()) {
                        startAutoRecord();
                    }
                    break;
            }
        }
    };

    /**
     * resume true replays the current take, if one was started, and false records a new take; in
     * both cases the video then plays muted.
     */
    public final void startPlayback(boolean resume) {
        messageHandler.removeMessages(100);
        cancelRestartTimer();
        recorderPlayer.stopPlayback();
        if (isRangeSet()) {
            float currentTimeSec = playback.getCurrentTimeSec();
            // The video seeks back only when it is more than 1 s past the start. With start 10, a
            // time of 10.8 keeps its place, 12 seeks to 10, and any time before 10 also stays.
            if (currentTimeSec - startSec > 1) {
                playback.seekTo(startSec);
            }
        }

        if (resume) {
            if (recordingStarted) {
                // The media player is reset and reloaded from currentPath on each resume, so the
                // take replays from its beginning.
                recorderPlayer.mediaPlayer.reset();
                try {
                    recorderPlayer.mediaPlayer.setDataSource(currentPath);
                    recorderPlayer.mediaPlayer.prepare();
                    recorderPlayer.mediaPlayer.start();
                    recorderPlayer.mediaPlayer.setVolume(1.0f, 1.0f);
                    recorderPlayer.playing = true;
                } catch (IOException e) {
                    // The recording is not played back.
                }
            }
        } else {
            if (cues == null) {
                currentPath = recorderPlayer.getRecordingPath(0);
            } else {
                // This reuses the stored recording that overlaps the cue span the most. A new
                // time-stamped path is used when none overlaps by at least 0.05 s or the store has
                // not finished loading.
                currentPath = recordings.findRecordingPath(cues);
                if (TextUtils.isEmpty(currentPath)) {
                    currentPath = recorderPlayer.getRecordingPath(System.currentTimeMillis());
                }

                List<TimedTextRecording> stored = recordings.recordings;

                // Until loading finishes, the take is recorded but not added to the saved list.
                if (recordings.loaded) {
                    // The cue span runs from the first cue's start to the last cue's end, so cues
                    // must not be empty here.
                    float timedTextStartSec = cues.get(0).startSec;
                    float timedTextEndSec = cues.get(cues.size() - 1).getEndSec();

                    List<TimedTextRecording> deleteList = new ArrayList<>();

                    boolean changed = false;

                    TimedTextRecording usableRecording = null;

                    // Entries overlapping by less than 0.05 s stay untouched. Of the rest, only
                    // the first whose path equals currentPath is kept, and every other one is
                    // removed and its file queued for deletion.
                    for (int i = 0; i< stored.size(); i++) {
                        TimedTextRecording existed = stored.get(i);
                        float overlappedDurationSec = existed.getOverlappedDurationSec(timedTextStartSec, timedTextEndSec);
                        if (overlappedDurationSec < 0.05f) {
                            // Not interested in this one
                            continue;
                        }

                        // A kept entry is updated only if the span moved by more than 0.05 s.
                        // Example: stored 10.00–14.00 against 10.03–14.00 stays as is, but against
                        // 10.10–14.00 it is rewritten.
                        if (usableRecording == null && currentPath.equals(existed.recordingPath)) {
                            // reuse this one
                            // The stored range is updated only when either end moved by more than
                            // 0.05 s.
                            if (Math.abs(existed.timedTextStartSec - timedTextStartSec) > 0.05f
                                    || Math.abs(existed.timedTextEndSec - timedTextEndSec) > 0.05f
                            ) {
                                // if timedText range has changed
                                existed.timedTextStartSec = timedTextStartSec;
                                existed.timedTextEndSec = timedTextEndSec;
                                changed = true;
                            }
                            usableRecording = existed;
                        } else {
                            // Don't keep this one.
                            deleteList.add(existed);
                            // Removing at i and stepping i back keeps the loop from skipping the
                            // element that shifts into slot i.
                            stored.remove(i);
                            i--;
                            changed = true;
                        }


                    }
                    // When no overlapping entry matches currentPath, such as a fresh time-stamped
                    // path, the take is added as a new entry for the cue span.
                    if (usableRecording == null) {
                        TimedTextRecording newOne = new TimedTextRecording();
                        newOne.recordingPath = currentPath;
                        newOne.timedTextStartSec = timedTextStartSec;
                        newOne.timedTextEndSec = timedTextEndSec;
                        stored.add(newOne);
                        changed = true;
                    }

                    // The whole list is written as JSON under recording_list, the key
                    // LoadRecordingsTask reads, and only when something changed.
                    if (changed) {
                        Gson gson = new Gson();
                        String json = gson.toJson(stored);
                        recordings.prefs.edit().putString("recording_list", json).apply();
                    }

                    // The task runs even when deleteList is empty; the files are deleted off the
                    // main thread.
                    new DeleteRecordingsTask(recordings, deleteList).execute();
                }

            }

            // In every case where resume is false, recording starts only after the store update.
            recorderPlayer.startRecording(currentPath);
            recordingStarted = true;
        }

        playback.playMuted();
    }

    /**
     * Runs from message 100. It records only when the auto_recording preference (default true) is
     * on and a headset is connected; otherwise it shows the speaker error toast once. Unlike
     * startPlayback, it plays the video with sound.
     */
    public void startAutoRecord() {
        messageHandler.removeMessages(100);
        cancelRestartTimer();
        recorderPlayer.stopPlayback();

        if (isRangeSet()) {
            boolean shouldRecord = PreferenceHelper.getInstance(context).prefs.getBoolean("auto_recording", true);
            if (shouldRecord) {

                if (recorderPlayer.isHeadsetConnected()) {
                    if (!autoRecordNoticeShown) {
                        autoRecordNoticeShown = true;
                        Toast.makeText(context, R.string.auto_record_notice, Toast.LENGTH_SHORT).show();
                    }


                    // Auto takes always go to the getRecordingPath(0) path and are not added to
                    // the store.
                    currentPath = recorderPlayer.getRecordingPath(0);
                    recorderPlayer.startRecording(currentPath);
                    recordingStarted = true;
                } else if (!speakerErrorShown) {
                    Toast.makeText(context, R.string.error_for_speaker_and_recording, Toast.LENGTH_LONG).show();
                    speakerErrorShown = true;
                }
            }
        }
        playback.play();
    }



    /**
     * Negative input is clamped to 0, so this never sets start to -1, and an end before the new
     * start is cleared. Example: with end 5, setStartSec(8) leaves start 8, end -1 and no loop.
     */
    public void setStartSec(float sec) {
        if (sec == startSec) {
            return;
        }

        startSec = Math.max(sec, 0);
        if (endSec != -1 && endSec < startSec) {
            endSec = -1;
        }

        if (startSec != -1 && endSec != -1) {
            playback.setLoop(startSec, endSec);
            // Changing the range drops the previous take, so the next startPlayback(false) picks a
            // path again.
            resetState();
        }
        ((PlayerUiController) host).onLoopRangeChanged();
       }

    public final void resetState() {
        recordingStarted = false;
        currentPath = null;
    }


    /**
     * The end is clamped to the video duration, and a start after the new end is cleared. Example:
     * with duration 60, setEndSec(75) stores 60, and setEndSec(-1) stores -1 and clears a set
     * start.
     */
    public void setEndSec(float sec) {
        if (sec == endSec) {
            return;
        }

        endSec = Math.min(sec, playback.getDurationSec());
        if (startSec != -1 && endSec < startSec) {
            startSec = -1;
        }

        if (startSec != -1 && endSec != -1) {
            playback.setLoop(startSec, endSec);
            resetState();
        }
        ((PlayerUiController) host).onLoopRangeChanged();
    }

    public void stopVoice() {
        recorderPlayer.stopPlayback();
    }

    public boolean isRangeSet() {
        return startSec != -1 && endSec != -1;
    }

    /**
     * Cancels the pending auto start and any queued stop, stops the recorder and voice playback,
     * then pauses the video.
     */
    public void pause() {
        messageHandler.removeMessages(100);
        cancelRestartTimer();
        recorderPlayer.stopPlayback();
        playback.pause();
    }

    /**
     * This drops a queued stop and also stops any recording at once.
     */
    public final void cancelRestartTimer() {
        messageHandler.removeMessages(101);
        recorderPlayer.stopRecording();
    }

    /**
     * Empty interface; when the range changes, the code casts host to PlayerUiController to notify
     * it.
     */
    public interface Host {

    }
}
