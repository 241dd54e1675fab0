/*
 * Tests of the minimum-version gate. Each writes the remote config's local properties file before
 * the activity is built, then checks whether the update dialog appears and what its OK button
 * does.
 */
package com.sydarix.dingultube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The minimum-version gate, fed by the remote config's local settings file. */
@RunWith(RobolectricTestRunner.class)
public class VersionGateTest {

    private static MainActivity launchWith(String settings) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (settings != null) {
            // The file is written before the activity is built, so the launch can read it. Null
            // writes nothing.
            try (FileWriter out = new FileWriter(new File(context.getFilesDir(), "remote_config.properties"))) {
                out.write(settings);
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void minimumAbove80ShowsUpdateDialogAndOkFinishes() throws Exception {
        // 81 is one above the 80 that the next test shows passes with no dialog.
        MainActivity activity = launchWith("supported_app_min_version=81\n");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.update_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button's click is followed by a looper drain, after which the activity is
        // finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void minimumOf80ShowsNoDialog() throws Exception {
        launchWith("supported_app_min_version=80\n");
        // getLatestDialog returns null when no dialog was shown during this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noValueShowsNoDialog() throws Exception {
        launchWith(null);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
