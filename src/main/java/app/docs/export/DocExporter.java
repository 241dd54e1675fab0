/*
 * Signs the user in to a Google account with the Drive-file and Docs scopes, then runs a
 * background task that builds an export on Drive: it finds or creates a top-level folder owned by
 * the user, adds a subfolder named after the export with a "Recordings" folder inside, uploads a
 * merged recording and each single recording, and creates a Google Doc listing every subtitle cue
 * with a timestamp link into the video and play links to the recordings placed at it. Callers set
 * videoId, exportName, track and recordingSession, call signIn, and forward the activity's
 * onActivityResult. A successful sign-in builds the Drive and Docs clients and starts ExportTask.
 * The document text and its link ranges build up in the shared fields documentText and links
 * through appendLink, then go out as one batch update.
 */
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
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.docs.v1.Docs;
import com.google.api.services.docs.v1.model.BatchUpdateDocumentRequest;
import com.google.api.services.docs.v1.model.Document;
import com.google.api.services.docs.v1.model.InsertTextRequest;
import com.google.api.services.docs.v1.model.Link;
import com.google.api.services.docs.v1.model.Location;
import com.google.api.services.docs.v1.model.Range;
import com.google.api.services.docs.v1.model.Request;
import com.google.api.services.docs.v1.model.TextStyle;
import com.google.api.services.docs.v1.model.UpdateTextStyleRequest;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DocExporter {

    private static final String TAG = "GoogleSlideWriter";

    /**
     * Name of the top-level Drive folder that holds every export; it is also quoted in the success
     * message.
     */
    private static final String FOLDER_NAME = "ExportedFromDingulTube";

    /**
     * Request code matched in onActivityResult; results with any other code fall through the
     * switch and are ignored.
     */
    private static final int RC_SIGN_IN = 0;

    public Activity activity;

    /**
     * Both clients stay null until onSignInComplete builds them, so ExportTask only works after a
     * successful sign-in.
     */
    public Drive driveService;
    public Docs docsService;

    public String pendingFileId;
    /**
     * Built with no Looper argument, so it posts to the thread that constructed this exporter;
     * showExportFailed relies on this to show toasts from the background task.
     */
    public Handler mainHandler = new Handler();

    /**
     * These four inputs must be set before signIn, because ExportTask reads them on its background
     * thread.
     */
    public String videoId;
    public String exportName;
    public SubtitleTrack track;
    public RecordingStore recordingSession;

    public DocExporter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks for the same two scopes that onSignInComplete later gives to the API credential, plus
     * the email that the credential uses to pick the account.
     */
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

    /**
     * The host activity must forward its own onActivityResult here. A non-OK result, or a sign-in
     * task that fails, shows the failure toast instead of exporting.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RC_SIGN_IN:
                if (resultCode == Activity.RESULT_OK) {
                    Log.i(TAG, "Signed in successfully.");

                    Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(data);

                    // A listener added with no executor runs on the main thread, so
                    // onSignInComplete can create the dialog and start the AsyncTask from there.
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


    /**
     * Turns the signed-in account into one OAuth2 credential shared by the Drive and Docs clients,
     * then shows a loading dialog and starts the export with exportName as the folder name.
     */
    private void onSignInComplete(GoogleSignInAccount account) {
        Log.d(TAG, "Signed in as " + account.getEmail());

        List scopes = new ArrayList();
        scopes.add("https://www.googleapis.com/auth/drive.file");
        scopes.add("https://www.googleapis.com/auth/documents");

        GoogleAccountCredential creds = GoogleAccountCredential.usingOAuth2(activity, scopes);
        // A null email leaves no selected account, so later API calls cannot get a token and the
        // task fails.
        creds.setSelectedAccount(account.getEmail() == null ? null : new Account(account.getEmail(), "com.google"));

        driveService = new Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                new GsonFactory(),
                creds
        )
                .setApplicationName("DingulTube")
                .build();

        docsService = new Docs.Builder(
                AndroidHttp.newCompatibleTransport(),
                new GsonFactory(),
                creds
        )
                .setApplicationName("DingulTube")
                .build();

        Log.d(TAG, "Opening file picker.");

        Dialog dialog = VideoLauncher.createLoadingDialog(activity);

        ((TextView) dialog.findViewById(R.id.loading_msg)).setText(R.string.export_create_doc);

        // exportName becomes the export subfolder's name, the document title and the first linked
        // line of the document.
        new ExportTask(exportName, dialog).execute();
    }


    /**
     * Offsets into documentText, with the start inclusive and the end exclusive. They count from
     * 0, while the document body starts at index 1, which is why ExportTask adds 1 to both.
     */
    public static class LinkRange {
        public int startIndex;
        public int endIndex;
        public String url;
    }

    /**
     * Progress values are status messages for the loading dialog. failed is set on the background
     * thread and read in onPostExecute.
     */
    public class ExportTask extends AsyncTask<Void, String, Void> {
        public String folderName;
        public Dialog progressDialog;
        public String folderId;
        public boolean failed;

        public ExportTask(String folderName, Dialog progressDialog) {
            this.folderName = folderName;
            this.progressDialog = progressDialog;

            // cancel(false) does not interrupt a request in flight; the task stops only at its
            // isCancelled checkpoints. After cancelling, onCancelled dismisses the dialog instead
            // of onPostExecute.
            progressDialog.setOnCancelListener(dialog -> cancel(false));
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // Look for our folder.
                String ourFolderId = null;

                Drive.Files fileResource = driveService.files();
                Drive.Files.List listRequest = fileResource.list();

                // Matches folders in the Drive root with exactly this name. The loop then takes
                // the first one that is neither trashed nor shared in from another owner.
                FileList fileList = listRequest
                        .setQ("'root' in parents and mimeType='application/vnd.google-apps.folder' and name='"
                                + FOLDER_NAME + "'")
                        .setSpaces("drive")
                        .setFields("files(id, name, ownedByMe, trashed)")
                        .execute();

                List<File> files = fileList.getFiles();
                for (Iterator<File> it = files.iterator(); it.hasNext(); ) {
                    File file = it.next();

                    if (!file.getTrashed() && file.getOwnedByMe()) {
                        ourFolderId = file.getId();
                        break;
                    }
                }

                // Create the folder if we don't have one yet.
                if (ourFolderId == null) {
                    // The file's body.
                    File body = new File();
                    body.setName(FOLDER_NAME);
                    body.setMimeType("application/vnd.google-apps.folder");

                    // No parent is set, so Drive places the new folder in the root, where the
                    // query above will find it next time.
                    ourFolderId = driveService.files().create(body).setFields("id").execute().getId();
                }

                // Create the folder.
                File body = new File();
                body.setName(folderName);
                body.setParents(Collections.singletonList(ourFolderId));
                body.setMimeType("application/vnd.google-apps.folder");

                // Drive does not enforce unique names, so exporting under a repeated exportName
                // creates another folder beside the old one.
                File created = driveService.files().create(body).setFields("id").execute();

                folderId = created.getId();

                // Create the audio folder.
                body = new File();
                body.setName("Recordings");
                body.setParents(Collections.singletonList(folderId));
                body.setMimeType("application/vnd.google-apps.folder");

                created = driveService.files().create(body).setFields("id").execute();
                final String recordingsFolderId = created.getId();

                // First cancellation checkpoint; the folders created so far stay on Drive.
                if (isCancelled()) {
                    return null;
                }

                publishProgress(activity.getString(R.string.export_upload_whole_recording));

                // Merge and upload the whole recording.
                String wholeRecordingId = null;
                String wholeRecordingFileName = VideoLauncher.createTempPath(activity);
                // Sorts the session's own list in place and copies it into placed. The cue loop
                // below depends on this order when it attaches play links.
                Collections.sort(recordingSession.recordings, TimedTextRecording.COMPARATOR);
                List<TimedTextRecording> placed = new ArrayList<TimedTextRecording>(
                        recordingSession.recordings);

                // The merged upload happens only when there are recordings and the merge succeeds.
                // Otherwise wholeRecordingId stays null and the document leaves out the "My
                // recording" line.
                if (!placed.isEmpty() && VideoLauncher.mergeRecordings(
                        recordingSession.getSortedPaths(),
                        wholeRecordingFileName)) {
                    body = new File();
                    body.setParents(Collections.singletonList(recordingsFolderId));
                    body.setName("recording.m4a");

                    created = driveService.files().create(
                            body,
                            new FileContent("audio/mp4", new java.io.File(wholeRecordingFileName))
                    ).setFields("id").execute();
                    wholeRecordingId = created.getId();
                }

                // Upload individual recordings.
                List<TimedTextRecording> playedRecordings = new ArrayList<>();
                // Counts from 1 for the "i of n" progress message. It also advances for recordings
                // whose merge fails and which are then skipped.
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
                    // Each recording is passed through the merge step on its own into a temp file.
                    // If that fails, the recording gets no upload and no play link.
                    if (VideoLauncher.mergeRecordings(recordingPaths, recordingFileName)) {

                        File file = new File();
                        file.setParents(Collections.singletonList(recordingsFolderId));
                        // Negative starts are clamped to 0. For example, a start of 125 seconds
                        // gives 125/60 = 2 and 125%60 = 5, so the file is named
                        // recording_02m05s.m4a.
                        file.setName(String.format("recording_%02dm%02ds.m4a",
                                (long) (placement.timedTextStartSec < 0
                                        ? 0 : placement.timedTextStartSec) / 60,
                                (long) (placement.timedTextStartSec < 0
                                        ? 0 : placement.timedTextStartSec) % 60));

                        created = driveService.files().create(
                                file,
                                new FileContent("audio/mp4", new java.io.File(recordingFileName))
                        ).setFields("id").execute();

                        // The copy keeps the timing but stores the Drive file ID in recordingPath,
                        // which toDriveUrl turns into the play link.
                        TimedTextRecording uploadedRecording = new TimedTextRecording();
                        uploadedRecording.timedTextStartSec = placement.timedTextStartSec;
                        uploadedRecording.timedTextEndSec = placement.timedTextEndSec;
                        uploadedRecording.recordingPath = created.getId();
                        playedRecordings.add(uploadedRecording);
                    }
                }

                // Create the docs content.
                Document document = new Document()
                        .setTitle(folderName);

                Docs.Documents documents = docsService.documents();
                Docs.Documents.Create createRequest = documents.create(document);
                createRequest.setFields("documentId");

                // Only the ID is requested; the new document begins in the Drive root.
                String docId = createRequest.execute().getDocumentId();

                // Move the document from the root into the export folder.
                Drive.Files updateResource = driveService.files();
                // Adding the export folder as a parent and removing root leaves the document only
                // in the export folder.
                Drive.Files.Update update = updateResource.update(docId, null);
                update.setAddParents(folderId);
                update.setRemoveParents("root");
                update.execute();


                // Create requests
                List<Request> requests = new ArrayList<>();

                // Both buffers are cleared so that text and ranges from an earlier export on this
                // exporter are not sent again.
                documentText = new StringBuilder();
                links.clear();

                // Cue links append &t= to this URL so playback starts at the cue.
                String watchUrl = "https://www.youtube.com/watch?v=" + videoId;
                appendLink(folderName, watchUrl);

                if (wholeRecordingId != null) {
                    documentText.append("\n");
                    appendLink("My recording", toDriveUrl(wholeRecordingId));
                }

                // A blank line separates the header links from the first cue.
                documentText.append("\n\n");

                Iterator<Cue> cueIterator = track.cues.iterator();
                int recordingIndex = 0;

                while (cueIterator.hasNext()) {
                    Cue cue = cueIterator.next();

                    // The label is mm:ss with negative starts clamped to 0. For a cue at 75
                    // seconds, 75/60 = 1 and 75%60 = 15 give "01:15", linked to watchUrl with
                    // &t=75.
                    appendLink(String.format("%02d:%02d",
                            (long) (cue.startSec < 0 ? 0 : (int) cue.startSec) / 60,
                            (long) (cue.startSec < 0 ? 0 : (int) cue.startSec) % 60),
                            watchUrl + "&t=" + (int) cue.startSec);

                    documentText.append(" ");
                    documentText.append(cue.text);
                    // Two spaces come before the first play button after a cue's text, and one
                    // space before each later one.
                    boolean firstButton = true;

                    // Recordings are sorted, so each one is placed after the first cue ending after it starts.
                    for (; recordingIndex < playedRecordings.size(); recordingIndex++) {
                        TimedTextRecording placementToPlay = playedRecordings.get(recordingIndex);
                        if (placementToPlay.timedTextStartSec < cue.getEndSec()) {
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

                // All text goes in with one insert at index 1, the start of the body. Requests in
                // a batch apply in order, so the text exists before the link styles below.
                requests.add(new Request().setInsertText(
                        new InsertTextRequest()
                                .setText(documentText.toString())
                                .setLocation(new Location().setIndex(1))
                ));

                // setFields("link") limits each style update to the link property and leaves the
                // rest of the style alone.
                for (LinkRange linkRange : links) {
                    requests.add(new Request().setUpdateTextStyle(
                            new UpdateTextStyleRequest()
                                    .setRange(
                                            new Range()
                                                    .setStartIndex(linkRange.startIndex + 1)
                                                    .setEndIndex(linkRange.endIndex + 1))
                                    .setTextStyle(
                                            new TextStyle()
                                                    .setLink(
                                                            new Link()
                                                                    .setUrl(
                                                                            linkRange.url)))
                                    .setFields("link")));
                }


                // Last cancellation checkpoint; past it, the batch update always runs.
                if (isCancelled()) {
                    return null;
                }
                publishProgress(activity.getString(R.string.export_create_doc));

                // Execute the requests.
                BatchUpdateDocumentRequest batchRequest = new BatchUpdateDocumentRequest().setRequests(requests);
                Docs.Documents batchDocuments = docsService.documents();
                Docs.Documents.BatchUpdate batchUpdate = batchDocuments.batchUpdate(docId, batchRequest);

                // Sends the insert and all link styles in one call.
                batchUpdate.execute();

            } catch (Exception e) {
                // A failure at any step lands here. It sets failed and posts the toast; folders
                // and files already created stay on Drive.
                Log.w(TAG, "Failed", e);
                failed = true;
                showExportFailed();
            }
            return null;
        }

        /**
         * Runs on the UI thread only when the task was not cancelled. It dismisses the dialog and,
         * after a success, offers to open the export folder.
         */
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
                    R.string.export_succeeded, "'" + FOLDER_NAME + "'"));
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            });
            builder.setNegativeButton(R.string.export_go_to_google_drive, (dialog, which) -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                String url = "https://drive.google.com/drive/folders/" + folderId;
                intent.setData(Uri.parse(url));

                // Opens the folder's Drive URL with ACTION_VIEW, and in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            });
            builder.show();
        }

        @Override
        public void onCancelled() {
            progressDialog.dismiss();
        }

        /**
         * Each publishProgress call passes exactly one message, so values[0] is the whole update.
         */
        @Override
        public void onProgressUpdate(String... values) {
            ((TextView) progressDialog.findViewById(R.id.loading_msg))
                    .setText(values[0]);
        }
    }

    /**
     * Shared output buffers: ExportTask resets them and fills them through appendLink.
     */
    public StringBuilder documentText = new StringBuilder();
    public List<LinkRange> links = new ArrayList<>();

    /**
     * Records the range before appending, so startIndex equals the current length. For example,
     * with 10 characters already written, "01:15" gets 10..15 and is sent as 11..16. String.length
     * counts UTF-16 code units, the same unit Docs uses for indexes. Null or empty names add
     * neither text nor a range.
     */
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

    /**
     * Builds a Drive file view URL from a file ID.
     */
    public static String toDriveUrl(String id) {
        return "https://drive.google.com/file/d/" + id;
    }

    /**
     * Can be called from any thread; the post shows the toast on mainHandler's thread. Both
     * sign-in failures and ExportTask failures use it.
     */
    public final void showExportFailed() {
        mainHandler.post(() -> {
            Toast.makeText(activity, "Exporting to Google has been Failed",
                    Toast.LENGTH_SHORT).show();
        });
    }
}
