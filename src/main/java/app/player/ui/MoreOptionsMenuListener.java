/*
 * Handles the options menu by acting on the shared state of the owning PlayerUiController: it
 * opens subtitle choice and offset dialogs, switches between the loaded and merged caption tracks,
 * stores toggles in preferences, shares recordings through a FileProvider URI, hands the current
 * track to the exporter and fetches a translated secondary track. Items it does not know return
 * false.
 */
package app.player.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;

import app.docs.export.DocExporter;
import app.player.SubtitleTrack;
import app.player.VideoLauncher;
import app.player.ui.settings.PreferenceHelper;

import com.sydarix.dingultube.R;
import com.google.common.util.concurrent.Futures;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The items of the player's "more options" menu.
 */
public class MoreOptionsMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final PlayerUiController owner;

    public MoreOptionsMenuListener(PlayerUiController owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_select_subtitle || id == R.id.item_select_secondary_subtitle) {
            boolean secondary = id == R.id.item_select_secondary_subtitle;
            // Whether a user file is stored decides if the list gets a last entry, and the choice
            // listeners get the same flag to map a position back to a track. With two site tracks
            // and a stored file, the secondary list is none, track 1, track 2, custom, so position
            // 3 is the custom file.
            boolean hasCustom = owner.prefs.contains("custom_subtitle");
            // The secondary list starts with "none"; a stored file of the user comes last.
            List<String> names = new ArrayList<>();
            if (secondary) {
                names.add(owner.activity.getString(R.string.subtitle_none));
            }
            for (SubtitleTrack track : owner.subtitleRepository.tracks) {
                names.add(track.name);
            }
            if (hasCustom) {
                names.add(owner.activity.getString(R.string.subtitle_custom));
            }
            String[] array = names.toArray(new String[0]);
            new AlertDialog.Builder(owner.activity)
                    .setTitle(item.getTitle())
                    .setItems(array, secondary ? new SecondarySubtitleChoiceListener(owner, hasCustom, array)
                            : new SubtitleChoiceListener(owner, hasCustom, array))
                    .show();
        } else if (id == R.id.item_load_custom_subtitle) {
            owner.requestSubtitleChooser();
        } else if (id == R.id.item_clear_custom_subtitle) {
            PlayerUiController.clearCustomSubtitle(owner);
        } else if (id == R.id.item_set_subtitle_offset) {
            AppCompatEditText edit = new AppCompatEditText(owner.activity);
            edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // The field starts at the stored offset, 0.0 if none; the input type allows a sign and
            // a decimal point, so a value such as -1.5 can be typed.
            edit.setText(String.valueOf(owner.prefs.getFloat("subtitle_offset", 0.0F)));
            new AlertDialog.Builder(owner.activity)
                    .setTitle(item.getTitle())
                    .setView(edit)
                    .setPositiveButton(android.R.string.ok, new SubtitleOffsetListener(owner, edit))
                    .setNegativeButton(android.R.string.cancel, new DismissClickListener(owner))
                    .show();
        } else if (id == R.id.item_merge_captions) {
            // The item is checked while the merged track is shown.
            boolean merge = !item.isChecked();
            owner.currentTrack = merge ? owner.mergedTrack : owner.loadedTrack;
            owner.originalTrack = owner.currentTrack;
            PreferenceHelper.getInstance(owner.activity).prefs.edit().putBoolean("merge_short_sentence", merge).apply();
            // The A-B loop is cleared and the subtitles redrawn at the current playback time, so
            // the screen shows cues of the newly chosen track.
            owner.clearLoop();
            owner.refreshSubtitlesAt(owner.playerController.getCurrentTimeSec(), false, true, false);
            owner.refreshControls();
        } else if (id == R.id.item_auto_recording) {
            // Stores the opposite of the item's current check, so each click flips the setting.
            PreferenceHelper.getInstance(owner.activity).prefs.edit().putBoolean("auto_recording", !item.isChecked()).apply();
        } else if (id == R.id.item_share_whole_recording) {
            String path = VideoLauncher.createTempPath(owner.activity);
            // Recordings are joined in the store's sorted order into a fresh cache file; nothing
            // is shared if merging fails or there is no track to merge.
            if (VideoLauncher.mergeRecordings(owner.recordingStore.getSortedPaths(), path)) {
                share(path);
            }
        } else if (id == R.id.item_share_one_recording) {
            share(owner.loopController.currentPath);
        } else if (id == R.id.item_export_to_google_slide) {
            DocExporter exporter = owner.docExporter;
            exporter.videoId = owner.videoId;
            exporter.exportName = owner.videoTitle;
            exporter.track = owner.currentTrack;
            exporter.recordingSession = owner.recordingStore;
            // All four fields are set just before signIn, so they reflect the track shown at the
            // moment of the click.
            exporter.signIn();
        } else if (id == R.id.item_translate) {
            // The site's track translated into the device language becomes the secondary track
            // and is shown at once.
            SubtitleTrack track = owner.subtitleRepository.findTrack(Locale.getDefault().getLanguage());
            if (track != null) {
                Futures.addCallback(owner.subtitleRepository.fetchCues(track), new SecondarySubtitleCallback(owner, track) {
                    @Override
                    public void onSuccess(AppExecutors.Marker result) {
                        super.onSuccess(result);
                        // This runs on the main thread. After the base callback handles the
                        // fetched track, the language switch is clicked to show it, but only when
                        // it is not already the current track and a cue is on screen.
                        if (owner.currentTrack != track && owner.nowSubtitle.getTimedText() != null) {
                            owner.activity.findViewById(R.id.lang_switch).performClick();
                        }
                    }
                }, AppExecutors.mainThread);
            }
        } else {
            // Returning false tells the popup menu the item was not handled here.
            return false;
        }
        return true;
    }

    public final void share(String path) {
        // The authority is the package name plus .fileprovider and must match the provider the app
        // declares; the read grant flag lets the chosen app open the file through that URI.
        Uri uri = FileProvider.getUriForFile(owner.activity, owner.activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        owner.activity.startActivity(Intent.createChooser(intent, null));
    }
}
