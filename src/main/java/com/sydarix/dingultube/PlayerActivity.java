/*
 * Runs the video player screen around a PlayerUiController, which holds the playback state and
 * controls. onCreate binds the YouTube view to the activity lifecycle and gates the speech test on
 * the microphone permission. The permission result either enables the speech test or closes the
 * screen. onPause writes a watch-history entry and tears down any open speech-test dialog. Back
 * presses, activity results and the remaining lifecycle callbacks are forwarded to the controller.
 */
package com.sydarix.dingultube;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.player.ui.BaseActivity;
import app.player.ui.PlayerUiController;
import app.store.WatchHistoryStore;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class PlayerActivity extends BaseActivity {

    /**
     * Created in onCreate. Every later callback dereferences it without a null check.
     */
    public PlayerUiController player;

    /**
     * Back closes the popup pager if shown, else the note view. Only when neither was open does
     * the default back run.
     */
    @Override
    public void onBackPressed() {
        boolean handled = false;

        PlayerUiController p = this.player;
        // popupPager may be null, so it is checked before isShown. One back press closes at most
        // one layer.
        if (p.popupPager != null && p.popupPager.isShown()) {
            p.hideNotePopup();
            handled = true;
        }
        if (!handled) {
            if (p.noteView.isShown()) {
                p.noteView.hide();
                handled = true;
            }
        }

        if (handled) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_player_view);
        // As an observer, the player view follows this activity's lifecycle.
        getLifecycle().addObserver(youTubePlayerView);

        player = new PlayerUiController(this);

        // Without the microphone grant, a non-cancelable dialog explains why. OK logs the request
        // event and asks for the permission under code 100. The watch event and the speech test
        // wait for the result.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this);
            String message = PlayerActivity.this.getString(R.string.audio_permission_message);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestMicPermission(PlayerActivity.this);
                    ActivityCompat.requestPermissions(PlayerActivity.this, new String[]{
                            Manifest.permission.RECORD_AUDIO
                    }, 100);
                }
            });
            builder.show();
        } else {
            player.speechTestEnabled = true;
            player.refreshControls();

            sendWatchEvent();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The playback controller is reset before the UI controller's own teardown.
        player.playerController.reset();
        player.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        PlayerUiController p = this.player;
        // History is written only when playback started, the duration is known and the intent
        // lacks skip_history. Watch time is now minus playStartMillis; for example, 70,000 minus
        // 10,000 gives 60,000 ms. The boolean passed after the playlist name is true when captions
        // are off.
        if (p.playStartMillis > 0 && p.playerController.getDurationSec() > 0 && !p.activity.getIntent().getBooleanExtra("skip_history", false)) {
            WatchHistoryStore.getInstance(p.activity).addWatch(
                    p.videoId,
                    p.videoTitle,
                    p.playerController.getDurationSec(),
                    p.playerController.getCurrentTimeSec(),
                    System.currentTimeMillis() - p.playStartMillis,
                    System.currentTimeMillis(),
                    p.activity.getIntent().getStringExtra("playlist_name"),
                    PlayerUiController.CaptionMode.OFF == p.captionMode,
                    p.localMedia,
                    p.treeUri);
            // The position reached is stored back in the intent as start_time_sec, so code reading
            // that extra sees it.
            p.activity.getIntent().putExtra("start_time_sec", p.playerController.getCurrentTimeSec());
        }
        p.loopController.pause();
        p.onPause();
        // The dialog is stopped, dismissed if showing and dropped, so no dialog window outlives
        // the pause.
        if (p.speechTestDialog != null) {
            p.speechTestDialog.stop();
            Dialog dialog = p.speechTestDialog.dialog;
            if (dialog != null && dialog.isShowing()) {
                p.speechTestDialog.dialog.dismiss();
                p.speechTestDialog.dialog = null;
            }
            p.speechTestDialog = null;
        }

        // Zero makes later pauses skip the history write until playStartMillis is set again, so
        // one play is not recorded twice.
        p.playStartMillis = 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // A grant logs the watch and the acceptance, then enables the speech test. A refusal
            // logs the rejection and closes the player.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendWatchEvent();
                getAnalytics().logEvent("accept_mic_permission", new Bundle());
                player.speechTestEnabled = true;
                player.refreshControls();
            } else {
                getAnalytics().logEvent("reject_mic_permission", new Bundle());
                Toast.makeText(PlayerActivity.this, R.string.audio_permission_declined, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (requestCode == 101) {
            // Code 101 opens the subtitle chooser once its permission is granted, and otherwise
            // only shows a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                player.showSubtitleChooser();
            } else {
                Toast.makeText(PlayerActivity.this, R.string.file_picker_permission_declined, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Logs only the request_mic_permission event. The system request itself is made right after it
     * in the dialog listener.
     */
    public static void requestMicPermission(PlayerActivity playerActivity) {
        Bundle bundle = new Bundle();
        playerActivity.getAnalytics().logEvent("request_mic_permission", bundle);
    }

    /**
     * Extras that are absent are left out of the bundle rather than sent empty.
     */
    public final void sendWatchEvent() {
        Bundle bundle = new Bundle();
        Intent intent = getIntent();
        if (intent.hasExtra("video_id")) {
            bundle.putString("item_id", intent.getStringExtra("video_id"));
        }
        if (intent.hasExtra("playlist_name")) {
            bundle.putString("item_name", intent.getStringExtra("playlist_name"));
        }
        getAnalytics().logEvent("watch_video", bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the controller after the base class has handled them.
        player.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        player.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
