package app.docs.export;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import app.player.ui.RecordingStore;
import app.player.Cue;
import app.player.SubtitleTrack;
import app.player.VideoLauncher;

import b.f.b.a.a.a.c.a1;
import b.f.b.a.a.a.c.f0;
import b.f.b.a.a.a.c.i0;
import b.f.b.a.a.a.c.o;
import b.f.b.a.a.a.c.t0;
import b.f.b.a.a.a.c.x;
import b.f.b.a.a.a.c.y;

import com.sydarix.dingultube.R;
import com.sydarix.dingultube.data.TimedTextRecording;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

public class DocExporter {

    private static final String TAG = "GoogleSlideWriter";

    private static final String FOLDER_NAME = "ExportedFromDingulTube";

    private static final int RC_SIGN_IN = 0;

    public Activity activity;

    public b.f.b.a.b.a driveService;
    public b.f.b.a.a.a.a docsService;

    public String pendingFileId;
    public Handler mainHandler = new Handler();

    public String videoId;
    public String exportName;
    public SubtitleTrack track;
    public RecordingStore recordingSession;

    public DocExporter(Activity activity) {
        this.activity = activity;
    }

    public final GoogleSignInClient buildSignInClient() {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        Scope driveFileScope = new Scope("https://www.googleapis.com/auth/drive.file");
        Scope[] extraScopes = {new Scope("https://www.googleapis.com/auth/documents")};
        builder.requestScopes(driveFileScope, extraScopes);
        builder.requestEmail();
        GoogleSignInOptions gso = builder.build();
        return GoogleSignIn.getClient(activity, gso);
    }

    /**
     * Starts the sign-in screen; its result comes back through onActivityResult with RC_SIGN_IN.
     */
    public void signIn() {
        activity.startActivityForResult(buildSignInClient().getSignInIntent(), RC_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RC_SIGN_IN is handled. Other request codes are ignored.
        switch (requestCode) {
            case RC_SIGN_IN:
                if (resultCode == Activity.RESULT_OK) {
                    Log.i(TAG, "Signed in successfully.");

                    // A null result is turned into a failed task, as is a result without an
                    // account, so both end in showExportFailed.
                    Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(data);

                    signInTask.addOnSuccessListener(this::onSignInComplete);
                    OnFailureListener onFailure = exception -> {
                        Log.e(TAG, "Unable to sign in.", exception);
                        showExportFailed();
                    };
                    signInTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, onFailure);
                } else {
                    Log.w(TAG, String.format("Unable to sign in, result code %d", resultCode));
                    showExportFailed();
                }
                break;
        }
    }


    private void onSignInComplete(GoogleSignInAccount account) {
        Log.d(TAG, "Signed in as " + account.getEmail());

        List scopes = new ArrayList();
        scopes.add("https://www.googleapis.com/auth/drive.file");
        scopes.add("https://www.googleapis.com/auth/documents");

        // These scopes must match the ones requested at sign-in in buildSignInClient.
        GoogleAccountCredential creds = GoogleAccountCredential.usingOAuth2(activity, scopes);
        // If the account name is null, no account is selected for the credential.
        creds.setSelectedAccount(account.getEmail() == null ? null : new Account(account.getEmail(), "com.google"));

        driveService = new b.f.b.a.b.a.a_2(
                AndroidHttp.newCompatibleTransport(),
                new GsonFactory(),
                creds
        )
                .setApplicationName("DingulTube")
                .build();

        docsService = new b.f.b.a.a.a.a.a_2(
                AndroidHttp.newCompatibleTransport(),
                new GsonFactory(),
                creds
        )
                .setApplicationName("DingulTube")
                .build();

        Executors.newSingleThreadExecutor();
        Log.d(TAG, "Opening file picker.");

        // The dialog must contain R.id.loading_msg, because onProgressUpdate writes into that view
        // too.
        Dialog dialog = VideoLauncher.createLoadingDialog(activity);

        ((TextView) dialog.findViewById(R.id.loading_msg)).setText(R.string.export_create_doc);

        new ExportTask(exportName, dialog).execute();
    }


    public static class LinkRange {
        public int startIndex;
        public int endIndex;
        public String url;
    }

    public class ExportTask extends AsyncTask<Void, String, Void> {
        public String folderName;
        public Dialog progressDialog;
        public String folderId;
        public boolean failed;

        public ExportTask(String folderName, Dialog progressDialog) {
            this.folderName = folderName;
            this.progressDialog = progressDialog;

            // cancel(false) does not interrupt a running request. The task stops at the next
            // isCancelled() check, and onCancelled runs instead of onPostExecute.
            progressDialog.setOnCancelListener(dialog -> cancel(false));
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // Look for our folder.
                String ourFolderId = null;

                b.f.b.a.b.a.b_2 fileResource = driveService.a();
                b.f.b.a.b.a.b_2.b_3 listRequest = fileResource.new b_3();
                driveService.initialize(listRequest);

                b.f.b.a.b.c.b_2 fileList = (b.f.b.a.b.c.b_2) listRequest
                        .b("'root' in parents and mimeType='application/vnd.google-apps.folder' and name='"
                                + FOLDER_NAME + "'")
                        .c("drive")
                        .a("files(id, name, ownedByMe, trashed)")
                        .execute();

                List<b.f.b.a.b.c.a> files = fileList.a();
                // The first listed folder that passes the check is reused, so repeated exports
                // gather under one top-level folder. Under the drive.file scope the list shows
                // only files this app can reach.
                for (Iterator<b.f.b.a.b.c.a> it = files.iterator(); it.hasNext(); ) {
                    b.f.b.a.b.c.a file = it.next();

                    String info = "Found file: " + file.a() + " ( " + file.getId() + " )";
                    if (!file.c() && file.b()) {
                        ourFolderId = file.getId();
                        break;
                    }
                }

                // Create the folder if we don't have one yet.
                if (ourFolderId == null) {
                    // The file's body.
                    b.f.b.a.b.c.a body = new b.f.b.a.b.c.a();
                    body.b(FOLDER_NAME);
                    body.a("application/vnd.google-apps.folder");

                    ourFolderId = driveService.a().a(body).a("id").execute().getId();
                }

                // Create the folder.
                b.f.b.a.b.c.a body = new b.f.b.a.b.c.a();
                body.b(folderName);
                body.a(Collections.singletonList(ourFolderId));
                body.a("application/vnd.google-apps.folder");

                b.f.b.a.b.c.a execute = driveService.a().a(body).a("id").execute();
                String folderMessage = "Create folder: " + folderName;

                folderId = execute.getId();

                // Create the audio folder.
                body = new b.f.b.a.b.c.a();
                body.b("Recordings");
                body.a(Collections.singletonList(folderId));
                body.a("application/vnd.google-apps.folder");

                execute = driveService.a().a(body).a("id").execute();
                final String recordingsFolderId = execute.getId();

                // Cancelling only stops the work at these checks. Folders and files made before
                // the check stay in Drive.
                if (isCancelled()) {
                    return null;
                }

                publishProgress(activity.getString(R.string.export_upload_whole_recording));

                // Merge and upload the whole recording.
                String wholeRecordingId = null;
                String wholeRecordingFileName = VideoLauncher.createTempPath(activity);
                // Sorts the session's own list in place. The cue loop below depends on this
                // ascending order.
                Collections.sort(recordingSession.recordings, TimedTextRecording.COMPARATOR);
                List<TimedTextRecording> placed = new ArrayList<TimedTextRecording>(
                        recordingSession.recordings);

                // The merged whole recording is uploaded only when there is at least one recording
                // and the merge succeeds. Otherwise wholeRecordingId stays null and the "My
                // recording" link is left out.
                if (!placed.isEmpty() && VideoLauncher.mergeRecordings(
                        recordingSession.getSortedPaths(),
                        wholeRecordingFileName)) {
                    body = new b.f.b.a.b.c.a();
                    body.a(Collections.singletonList(recordingsFolderId));
                    body.b("recording.m4a");

                    execute = driveService.a().a(
                            body,
                            new FileContent("audio/mp4", new File(wholeRecordingFileName))
                    ).a("id").execute();
                    String resultFileId = execute.getId();
                    wholeRecordingId = resultFileId;
                    String uploadMessage = "Whole recording file is uploaded." + resultFileId;
                }

                // Upload individual recordings.
                List<TimedTextRecording> playedRecordings = new ArrayList<>();
                int i = 0;
                for (TimedTextRecording placement : placed) {
                    if (isCancelled()) {
                        return null;
                    }
                    i++;

                    publishProgress(activity.getString(R.string.export_upload_recording,
                            i, placed.size()));

                    String recordingFileName = VideoLauncher.createTempPath(activity);
                    List<String> recordingPaths = new ArrayList<>();
                    recordingPaths.add(placement.recordingPath);
                    // Only recordings that merged are uploaded and linked. A failed merge is
                    // skipped silently, so playedRecordings can be shorter than placed.
                    if (VideoLauncher.mergeRecordings(recordingPaths, recordingFileName)) {

                        b.f.b.a.b.c.a file = new b.f.b.a.b.c.a();
                        file.a(Collections.singletonList(recordingsFolderId));
                        // 754.9 s gives "recording_12m34s.m4a", and negative starts are named as
                        // 0. Two recordings in the same whole second get the same name.
                        file.b(String.format("recording_%02dm%02ds.m4a",
                                (long) (placement.timedTextStartSec < 0
                                        ? 0 : placement.timedTextStartSec) / 60,
                                (long) (placement.timedTextStartSec < 0
                                        ? 0 : placement.timedTextStartSec) % 60));

                        execute = driveService.a().a(
                                file,
                                new FileContent("audio/mp4", new File(recordingFileName))
                        ).a("id").execute();
                        String audioMessage = "Create audio: " + file.a()
                                + " / " + execute.getId();

                        TimedTextRecording uploadedRecording = new TimedTextRecording();
                        uploadedRecording.timedTextStartSec = placement.timedTextStartSec;
                        uploadedRecording.timedTextEndSec = placement.timedTextEndSec;
                        // From here on recordingPath holds the Drive file id, not a local path,
                        // because toDriveUrl builds the play link from it.
                        uploadedRecording.recordingPath = execute.getId();
                        playedRecordings.add(uploadedRecording);
                    }
                }

                // Create the docs content.
                o document = new o()
                        .a(folderName);

                b.f.b.a.a.a.a.b_2 documents = docsService.a();
                b.f.b.a.a.a.a.b_2.b_3 create1 = documents.new b_3(document);
                docsService.initialize(create1);
                create1.a("documentId");

                o execute1 = create1.execute();
                String docId = execute1.a();
                String docMessage = "Created doc with ID: " + docId;

                // Move the document from the root into the export folder.
                b.f.b.a.b.a.b_2 updateResource = driveService.a();
                // The document is created in the root. This adds folderId as a parent and drops
                // "root", so it ends up only in the export folder.
                b.f.b.a.b.a.b_2.c_2 update = updateResource.new c_2(docId, null);
                driveService.initialize(update);
                update.a(folderId);
                update.b("root");
                update.execute();


                // Create requests
                List<i0> requests = new ArrayList<>();

                documentText = new StringBuilder();
                links.clear();

                String watchUrl = "https://www.youtube.com/watch?v=" + videoId;
                appendLink(folderName, watchUrl);

                if (wholeRecordingId != null) {
                    documentText.append("\n");
                    appendLink("My recording", toDriveUrl(wholeRecordingId));
                }

                documentText.append("\n\n");

                Iterator<Cue> cueIterator = track.cues.iterator();
                int recordingIndex = 0;

                while (cueIterator.hasNext()) {
                    Cue cue = cueIterator.next();

                    // Negative starts show as 00:00. 125.7 s gives "02:05". 6000 s gives "100:00",
                    // because %02d only pads.
                    appendLink(String.format("%02d:%02d",
                            (long) (cue.startSec < 0 ? 0 : (int) cue.startSec) / 60,
                            (long) (cue.startSec < 0 ? 0 : (int) cue.startSec) % 60),
                            watchUrl + "&t=" + (int) cue.startSec);

                    documentText.append(" ");
                    documentText.append(cue.text);
                    boolean firstButton = true;

                    // Recordings are sorted, so each one is placed after the first cue ending after it starts.
                    for (; recordingIndex < playedRecordings.size(); recordingIndex++) {
                        TimedTextRecording placementToPlay = playedRecordings.get(recordingIndex);
                        if (placementToPlay.timedTextStartSec < cue.getEndSec()) {
                            // The first play link after a cue's text gets two spaces, later ones
                            // get one.
                            if (firstButton) {
                                documentText.append("  ");
                                firstButton = false;
                            } else {
                                documentText.append(" ");
                            }
                            appendLink("\u25b6", toDriveUrl(placementToPlay.recordingPath));
                        } else {
                            break;
                        }
                    }
                    documentText.append("\n\n");
                }

                requests.add(new i0().a(
                        new b.f.b.a.a.a.c.w()
                                .a(documentText.toString())
                                .a(new y().a(1))
                ));

                String textMessage = "Text wrote: " + documentText.toString();

                for (LinkRange linkRange : links) {
                    // Ranges were counted from 0 in documentText, but the text is inserted with 1
                    // above, so each bound is shifted by 1. Change the two together or every link
                    // lands one character off.
                    requests.add(new i0().a(
                            new a1()
                                    .a(
                                            new f0()
                                                    .b(linkRange.startIndex + 1)
                                                    .a(linkRange.endIndex + 1))
                                    .a(
                                            new t0()
                                                    .a(
                                                            new x()
                                                                    .a(
                                                                            linkRange.url)))
                                    .a("link")));
                }


                if (isCancelled()) {
                    return null;
                }
                publishProgress(activity.getString(R.string.export_create_doc));

                // Execute the requests.
                b.f.b.a.a.a.c.b_2 batchRequest = new b.f.b.a.a.a.c.b_2().a(requests);
                b.f.b.a.a.a.a.b_2 batchDocuments = docsService.a();
                // The Docs requests are built first and sent in one batch, so a failure here
                // leaves the Drive folders, the uploaded audio and an empty document in place.
                AbstractGoogleClientRequest batchUpdate = batchDocuments.new a_2(docId, batchRequest);
                docsService.initialize(batchUpdate);

                b.f.b.a.a.a.c.c_2 normal = (b.f.b.a.a.a.c.c_2) batchUpdate.execute();

            } catch (Exception e) {
                Log.w(TAG, "Failed", e);
                failed = true;
                showExportFailed();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            // A failure has already shown its toast, so no success dialog follows it.
            if (failed) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setCancelable(false);
            builder.setMessage(activity.getString(
                    R.string.export_succeeded, "'ExportedFromDingulTube'"));
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            });
            builder.setNegativeButton(R.string.export_go_to_google_drive, (dialog, which) -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                String url = "https://drive.google.com/drive/folders/" + folderId;
                intent.setData(Uri.parse(url));

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            });
            builder.show();
        }

        @Override
        public void onCancelled() {
            progressDialog.dismiss();
        }

        @Override
        public void onProgressUpdate(String... values) {
            ((TextView) progressDialog.findViewById(R.id.loading_msg))
                    .setText(values[0]);
        }
    }

    /**
     * Shared by every ExportTask of this exporter and reset at the start of each export, so only
     * one export per instance may run at a time.
     */
    public StringBuilder documentText = new StringBuilder();
    public List<LinkRange> links = new ArrayList<>();

    public final void appendLink(String name, String url) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        LinkRange linkRange = new LinkRange();
        linkRange.startIndex = documentText.length();
        linkRange.endIndex = linkRange.startIndex + name.length();
        linkRange.url = url;
        links.add(linkRange);

        documentText.append(name);
    }

    public static String toDriveUrl(String id) {
        return "https://drive.google.com/file/d/" + id;
    }

    /**
     * doInBackground runs off the main thread, so the toast is posted to mainHandler, which
     * belongs to the thread that created this exporter.
     */
    public final void showExportFailed() {
        mainHandler.post(() -> {
            Toast.makeText(activity, "Exporting to Google has been Failed",
                    Toast.LENGTH_SHORT).show();
        });
    }
}
