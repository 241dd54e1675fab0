package app.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMuxer;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydarix.dingultube.PlayerActivity;
import com.sydarix.dingultube.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Starts the player screen with the extras PlayerActivity and PlayerUiController read, and holds
 * the small formatting and file helpers the screens share.
 */
public class VideoLauncher {
    private static final String TAG = "VideoLauncher";

    /**
     * Opens PlayerActivity. For local media videoId is the Uri.encode'd document URI. ccOff starts
     * the player with captions off and the A-B panel ("show_cc" 1).
     */
    public static void launch(Context ctx, String videoId, String videoTitle, boolean isLocalMedia,
                              String treeUri, String playlistName, Float startSec, boolean ccOff) {
        Intent intent = new Intent(ctx, PlayerActivity.class);
        intent.putExtra("video_id", videoId);
        if (videoTitle != null) {
            intent.putExtra("video_title", videoTitle);
        }
        intent.putExtra("is_local_media", isLocalMedia);
        intent.putExtra("tree_uri", treeUri);
        intent.putExtra("playlist_name", playlistName);
        if (startSec != null) {
            intent.putExtra("start_time_sec", startSec.floatValue());
        }
        intent.putExtra("show_cc", ccOff ? 1 : 0);
        ctx.startActivity(intent);
    }

    /** The date of a moment, in the device's locale. */
    public static String formatDate(long epochMs) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(epochMs));
    }

    /** A playback position as m:ss, or h:mm:ss from one hour. */
    public static String formatTime(long seconds) {
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Shows a cancelable progress dialog whose message view is R.id.loading_msg. */
    public static Dialog createLoadingDialog(Activity activity) {
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(activity));
        TextView message = new TextView(activity);
        message.setId(R.id.loading_msg);
        message.setPadding(pad, 0, 0, 0);
        layout.addView(message);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    /** A fresh file path in the cache folder. */
    public static String createTempPath(Context ctx) {
        try {
            return File.createTempFile("temp", ".m4a", ctx.getCacheDir()).getPath();
        } catch (IOException e) {
            return new File(ctx.getCacheDir(), "temp" + System.nanoTime() + ".m4a").getPath();
        }
    }

    /** Joins the audio tracks of the given recordings, in list order, into one file at outputPath. */
    public static boolean mergeRecordings(List<String> inputPaths, String outputPath) {
        MediaMuxer muxer = null;
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int track = -1;
            long offsetUs = 0;
            for (String path : inputPaths) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(path);
                    extractor.selectTrack(0);
                    if (track < 0) {
                        track = muxer.addTrack(extractor.getTrackFormat(0));
                        muxer.start();
                    }
                    long lastUs = 0;
                    int size;
                    while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                        lastUs = extractor.getSampleTime();
                        info.set(0, size, offsetUs + lastUs, extractor.getSampleFlags());
                        muxer.writeSampleData(track, buffer, info);
                        extractor.advance();
                    }
                    // The next file starts one AAC frame (1024 samples at 44.1 kHz) after this one's last sample.
                    offsetUs += lastUs + 23220;
                } finally {
                    extractor.release();
                }
            }
            if (track < 0) {
                return false;
            }
            muxer.stop();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Merging recordings failed", e);
            return false;
        } finally {
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
