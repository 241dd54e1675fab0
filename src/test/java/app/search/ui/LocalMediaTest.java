/*
 * Covers the local media tab. It asks for storage permission, and a denial shows a toast and keeps
 * the home screen. With permission granted, the floating button opens the system folder picker,
 * and the chosen tree is saved in the fragment's preferences under tree_list. After a restart the
 * folder's video files are listed and played through the player, and the folder is removed once
 * the dialog is confirmed.
 */
package app.search.ui;

import static app.search.ui.MainScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.sydarix.dingultube.MainActivity;
import com.sydarix.dingultube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {

    @Test
    public void localTabAsksForStoragePermissionAndToastsOnDecline() {
        MainActivity a = start();
        tap(a, R.id.local_button_container);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // The tab asks with request code 102, and the denial is fed back under that same code.
        assertEquals(102, asked.requestCode);
        a.onRequestPermissionsResult(102, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.play_local_permission_declined), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(a) instanceof HomeFragment);
    }

    @Test
    public void pickedFolderIsListedWithItsSortedVideosPlayableAndRemovable() {
        // Background tasks run inline, so the folder listing is ready by the time idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf((android.app.Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity a = start();
        tap(a, R.id.local_button_container);
        assertTrue(shown(a) instanceof LocalMediaFragment);

        tap(a, R.id.fab);
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(110, picker.requestCode);
        // The tree holds two video files and one text file; only the two video files appear below.
        Uri tree = Docs.tree("Movies", "b.mp4", "video/mp4", "notes.txt", "text/plain", "A.mkv", "video/x-matroska");
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
        idle();

        assertTrue(((LocalMediaFragment) shown(a)).store.prefs.getString("tree_list", "").contains("Movies"));
        // A fresh start must read the saved tree back from preferences.
        a = start();
        tap(a, R.id.local_button_container);
        RecyclerView rows = a.findViewById(R.id.content_list);
        assertEquals("Movies", ((TextView) item(rows, 0).findViewById(R.id.category_title)).getText());
        RecyclerView videos = item(rows, 0).findViewById(R.id.playlists);
        assertEquals(2, videos.getAdapter().getItemCount());
        // A.mkv sorts before b.mp4, so the tapped second card is b.mp4.
        assertEquals("A.mkv", ((TextView) item(videos, 0).findViewById(R.id.card_title)).getText());
        tap(item(videos, 1).findViewById(R.id.card_view));
        Intent player = started(a);
        // video_id is the document uri encoded as one string. The player also gets is_local_media
        // and the tree uri.
        assertEquals(Uri.encode(tree + "/document/c0"), player.getStringExtra("video_id"));
        assertTrue(player.getBooleanExtra("is_local_media", false));
        assertEquals(tree.toString(), player.getStringExtra("tree_uri"));

        tap(item(rows, 0).findViewById(R.id.delete_button));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, rows.getAdapter().getItemCount());
        // After deletion the stored list is an empty JSON array.
        assertEquals("[]", ((LocalMediaFragment) shown(a)).store.prefs.getString("tree_list", ""));
    }
}
