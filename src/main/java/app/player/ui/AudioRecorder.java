/*
 * Records microphone audio as AAC in MPEG-4 files under the app's recordings folder and tracks
 * playback on one shared MediaPlayer. At most one MediaRecorder is live at a time: startRecording
 * stops any earlier one first, and recorder is non-null only while a recording runs. The playing
 * flag is cleared by stopPlayback or by the completion listener set in the constructor.
 */
package app.player.ui;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records the user's voice to a file per key and plays a recording back through mediaPlayer.
 */
public class AudioRecorder {
    public final Context context;
    public final MediaPlayer mediaPlayer = new MediaPlayer();
    public boolean playing;
    public MediaRecorder recorder;

    public AudioRecorder(Context context) {
        this.context = context;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playing = false;
            }
        });
    }

    /** Key 0 is the shared scratch recording; other keys give one file each. */
    public String getRecordingPath(long key) {
        // The folder is created on each call, so a caller may write to the path at once; key 42
        // gives recordings/42.m4a under the files directory.
        File dir = new File(context.getFilesDir(), "recordings");
        dir.mkdirs();
        return new File(dir, key + ".m4a").getAbsolutePath();
    }

    public void startRecording(String path) {
        // Ends any running recording so it is finished before a new one starts.
        stopRecording();
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Stored only after start succeeds; on failure the new recorder is released and
            // recorder stays null.
            recorder = mediaRecorder;
        } catch (IOException | RuntimeException e) {
            mediaRecorder.release();
        }
    }

    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any data was written.
        }
        recorder.release();
        recorder = null;
    }

    public void stopPlayback() {
        if (!playing) {
            return;
        }
        mediaPlayer.stop();
        playing = false;
    }

    /** A wired or Bluetooth headset. */
    public boolean isHeadsetConnected() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Any one output device of the five headset types listed is enough to return true.
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            switch (device.getType()) {
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                    return true;
            }
        }
        return false;
    }
}
