/*
 * Robolectric tests of the documents block of task T-1004. The block starts with the server's
 * document DOC-PROC, and the tests cover each way to attach a document, opening documents in their
 * viewers, downloading DOC-PROC and detaching in edit mode. A login runs before each test.
 * Requests that leave the app, such as the camera, are read from app.outside and answered with
 * app.answer. Results are checked in the document table through DocumentDAO, where added()
 * isolates the one document that is not DOC-PROC, and in the actions app.server received, which
 * received() and uploaded() poll for. The Microphone shadow replaces the MediaRecorder shadow in
 * the test that selects it, so a recording has known bytes.
 */
package com.zallevia.touch.android.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.TextView;
import android.widget.VideoView;
import android.provider.MediaStore;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.AbstractEntityListActivity;
import com.zallevia.touch.android.activity.PhotoViewActivity;
import com.zallevia.touch.android.activity.SimpleDetailActivity;
import com.zallevia.touch.android.activity.TextActivity;
import com.zallevia.touch.android.activity.TextViewActivity;
import com.zallevia.touch.android.activity.VideoViewActivity;
import com.zallevia.touch.android.dao.DocumentDAO;
import com.zallevia.touch.android.utils.FileUtils;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.dto.EntityType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The documents block of a detail screen (issue 11, F1-F8): the "+" popup of DocumentViewHandler
 * attaches a document of each kind to task WO-1004, which already holds the server's "Safety
 * procedure"; the next sync uploads it to the stand-in (POST /touch/documents).
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * Id used for DocumentDAO lookups and expected as EntityId in every upload.
     */
    private static final String TASK = "T-1004";

    private AppHarness app;

    @Before
    public void logIn() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** The task's documents block, on its synthesis screen. */
    private void openDocuments() {
        // Opens the task from the list, then the documents block, whose row reads 1 document(s)
        // while only DOC-PROC is attached.
        app.tap("Compressor C1 500 h service");
        app.tap("1 document(s)", R.id.detail_icon);
    }

    /** Picks this entry of the documents block's "+" popup; from the task list, opens the block first. */
    private void add(int entry) {
        // The block only needs opening when the current screen is the task list.
        if (app.current() instanceof AbstractEntityListActivity) {
            openDocuments();
        }
        // Labels are read from the current activity's resources so that they match what the popup
        // shows.
        app.tap(app.current().getString(R.string.add_document));
        app.tap(app.current().getString(entry));
    }

    /**
     * A message from the server starts the sync's document transfers: the server's document is
     * downloaded.
     */
    private void downloadServerDocument() throws Exception {
        // An AckAction with id 0 is pushed to start the transfers. The wait then polls until
        // DOC-PROC has a local path, which marks its download as done.
        app.server.push(new JSONArray().put(new JSONObject().put("class", "action.AckAction").put("id", "0")));
        app.until("server's document downloaded", () -> DocumentDAO.getDocument(AppHarness.db(), "DOC-PROC").path != null);
    }

    /** The one document of the task that is not the server's. */
    private static Document added() {
        // List.remove uses equals, so DOC-PROC read separately must compare equal to its entry in
        // the task's list. Exactly one document must remain.
        List<Document> documents = DocumentDAO.getEntityDocuments(AppHarness.db(), TASK, EntityType.TASK);
        documents.remove(DocumentDAO.getDocument(AppHarness.db(), "DOC-PROC"));
        assertEquals(documents.toString(), 1, documents.size());
        return documents.get(0);
    }

    /** Waits for the stand-in to receive an action of this class about this document. */
    private JSONObject received(String type, String documentId) {
        // A one-element array lets the lambda hand back its result. The loop keeps the last
        // matching action.
        JSONObject[] found = {null};
        app.until(type + " of " + documentId, () -> {
            for (JSONObject action : app.server.received()) {
                JSONObject details = action.optJSONObject("details");
                // Delete actions carry the document id under id, and the others carry it under
                // DocId.
                if (action.optString("class").equals("action." + type) && documentId.equals(details.optString(type.equals("ActionDeleteDocument") ? "id" : "DocId"))) {
                    found[0] = details;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the stand-in to receive this document's file; checks what the upload told. */
    private void uploaded(Document document) throws Exception {
        // The upload must name the task and the file name, and give the local file's length in
        // bytes as a string.
        JSONObject details = received("ActionAddEntityDocument", document.id);
        assertEquals(TASK, details.getString("EntityId"));
        assertEquals(document.fileName, details.getString("DocFileName"));
        assertEquals(String.valueOf(new File(document.path).length()), details.getString("DocLength"));
    }

    /** Adds a photo that the camera takes at this size; returns the path the camera wrote. */
    private String takePhoto(int width, int height) throws Exception {
        add(R.string.label_picture_document);
        // The last request that left the app is the camera's, and its EXTRA_OUTPUT URI is where
        // the picture must be written.
        Uri output = app.outside.get(app.outside.size() - 1).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream camera = new FileOutputStream(output.getPath())) {
            // Writes a blank picture of the given size as JPEG at quality 90 before answering, so
            // the app finds a file there.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, camera);
        }
        // The camera is answered with no data intent, so the app has to read the file it asked
        // for.
        app.answer(MediaStore.ACTION_IMAGE_CAPTURE, null);
        return output.getPath();
    }

    /** The width and height of the picture in this file. */
    private static BitmapFactory.Options size(String path) {
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight, without decoding
        // the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        return size;
    }

    @Test
    public void photoIsResizedAttachedAndUploaded() throws Exception {
        // A 3000 x 2000 photo is scaled so that its longer side equals Prefs.photoWidth(), keeping
        // the 3:2 ratio. With a limit of 1200 the height would be 1200 * 2 / 3 = 800, using
        // integer division.
        String output = takePhoto(3000, 2000);

        Document photo = added();
        // The document keeps the path the camera wrote, so the file is resized in place.
        assertEquals(output, photo.path);
        BitmapFactory.Options size = size(photo.path);
        assertEquals((int) Prefs.photoWidth(), size.outWidth);
        assertEquals(Prefs.photoWidth() * 2 / 3, size.outHeight);
        assertTrue(app.screen(), app.screen().contains(photo.name));
        uploaded(photo);
    }

    /** A portrait photo is resized so that its height, its longest side, is the maximum. */
    @Test
    public void portraitPhotoIsResizedOnItsHeight() throws Exception {
        takePhoto(2000, 3000);

        // The same ratio turned over: the height gets the limit and the width two thirds of it.
        BitmapFactory.Options size = size(added().path);
        assertEquals((int) Prefs.photoWidth(), size.outHeight);
        assertEquals(Prefs.photoWidth() * 2 / 3, size.outWidth);
    }

    @Test
    public void galleryPictureIsCopiedAttachedAndUploaded() throws Exception {
        byte[] picture = {1, 2, 3, 4, 5};
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves the picked URI from these bytes.
        shadowOf(AppHarness.app().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
        add(R.string.label_gallery_document);
        // ACTION_PICK is answered with the URI as the intent's data.
        app.answer(Intent.ACTION_PICK, new Intent().setData(picked));

        Document copy = added();
        // The copy gets a .jpg name and holds the picked bytes unchanged.
        assertTrue(copy.fileName.endsWith(".jpg"));
        assertArrayEquals(picture, Files.readAllBytes(new File(copy.path).toPath()));
        uploaded(copy);
    }

    @Test
    public void videoUnderTheSizeLimitIsCopiedAttachedAndUploaded() throws Exception {
        byte[] video = {9, 8, 7};
        Uri recorded = Uri.parse("content://media/external/video/media/3");
        shadowOf(AppHarness.app().getContentResolver()).registerInputStream(recorded, new ByteArrayInputStream(video));
        add(R.string.label_video_document);
        Intent recorder = app.outside.get(app.outside.size() - 1);
        // The request must carry EXTRA_SIZE_LIMIT equal to Prefs.videoMaxSize(); the default of 0
        // returned when the extra is missing would fail the assertion.
        assertEquals(Prefs.videoMaxSize().longValue(), recorder.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0));
        app.answer(MediaStore.ACTION_VIDEO_CAPTURE, new Intent().setData(recorded));

        Document copy = added();
        assertTrue(copy.fileName.endsWith(".mp4"));
        assertArrayEquals(video, Files.readAllBytes(new File(copy.path).toPath()));
        uploaded(copy);
    }

    @Test
    @Config(shadows = Microphone.class)
    public void voiceMemoIsRecordedUntilStopAttachedAndUploaded() throws Exception {
        add(R.string.label_audio_document);
        // While recording, the screen shows the recording label. Stop ends the recording, and the
        // Microphone shadow then writes its bytes.
        assertTrue(app.screen(), app.screen().contains(app.current().getString(R.string.current_audio_register)));
        app.tap(app.current().getString(R.string.stop));

        Document memo = added();
        assertTrue(memo.fileName.endsWith(".3gp"));
        // The memo holds exactly the bytes Microphone.SOUND wrote.
        assertArrayEquals(Microphone.SOUND, Files.readAllBytes(new File(memo.path).toPath()));
        assertTrue(app.screen(), app.screen().contains(memo.name));
        uploaded(memo);
    }

    /** The microphone: what MediaRecorder records until it stops lands in its output file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Bytes written into the recorder's output file on each stop.
         */
        static final byte[] SOUND = {3, 1, 4, 1, 5};

        @Implementation
        @Override
        protected void stop() {
            // The base shadow runs its own stop first, then the file named by getOutputPath() is
            // written.
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), SOUND);
            } catch (IOException e) {
                // An IOException becomes an AssertionError, so the test fails at the write.
                throw new AssertionError(e);
            }
        }
    }

    /** Writes this text note from the documents block's popup; returns its document. */
    private Document writeNote(String text) {
        // Types the text into the notepad and confirms it with the right action button.
        add(R.string.label_text_document);
        ((TextView) app.waitFor(TextActivity.class).findViewById(R.id.notepad)).setText(text);
        app.click(R.id.rightActionButton);
        return added();
    }

    @Test
    public void textNoteIsWrittenAttachedAndUploaded() throws Exception {
        Document note = writeNote("Belt worn\nReplace next week");
        assertTrue(note.fileName.endsWith(".txt"));
        // The file is read back as UTF-8, with the line break kept.
        assertEquals("Belt worn\nReplace next week", new String(Files.readAllBytes(new File(note.path).toPath()), StandardCharsets.UTF_8));
        assertTrue(app.screen(), app.screen().contains(note.name));
        uploaded(note);
    }

    @Test
    public void fileFromTheDeviceIsCopiedAttachedAndUploaded() throws Exception {
        // The file is placed in external storage, which the browse entry lists.
        File report = new File(Environment.getExternalStorageDirectory(), "report.pdf");
        Files.write(report.toPath(), new byte[]{37, 80, 68, 70});
        add(R.string.label_browse_document);
        app.tap("report.pdf");

        Document copy = added();
        // The name and file name keep the original report.pdf, while the local copy is renamed to
        // the document id plus the .pdf extension.
        assertEquals("report.pdf", copy.name);
        assertEquals("report.pdf", copy.fileName);
        assertEquals(copy.id + ".pdf", new File(copy.path).getName());
        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(new File(copy.path).toPath()));
        assertTrue(app.screen(), app.screen().contains("report.pdf"));
        uploaded(copy);
    }

    @Test
    public void serverDocumentOpensOnceDownloaded() throws Exception {
        openDocuments();
        // Before the download the document has no file, so tapping it only shows the not-available
        // toast.
        app.tap("Safety procedure");
        assertEquals(Prefs.label(R.string.doc_not_available), ShadowToast.getTextOfLatestToast());

        downloadServerDocument();
        // Once downloaded, the document opens as text in TextViewActivity.
        app.tap("Safety procedure");
        assertTrue(app.screen(), app.waitFor(TextViewActivity.class) != null && app.screen().contains("1. Stop the machine and lock it out."));
    }

    /** A document that the server answers with an error page for is left without a file. */
    @Test
    public void documentTheServerLacksIsNotRecordedAsDownloaded() throws Exception {
        // D-LOST is inserted with no path, so the next transfers will request its file.
        AppHarness.db().execSQL("insert into document (id, version, type, name, file_name) values ('D-LOST', 1, 0, 'Lost', 'lost.txt')");
        // Written again, the server's document comes after it in the next transfers.
        AppHarness.db().execSQL("insert or replace into document select * from document where id = 'DOC-PROC'");
        // The wait ends when DOC-PROC has a path, and since DOC-PROC comes after D-LOST, the
        // attempt for D-LOST is over by then.
        downloadServerDocument();

        // Still no path, so the failed download recorded nothing.
        assertNull(DocumentDAO.getDocument(AppHarness.db(), "D-LOST").path);
    }

    @Test
    public void eachKindOfDocumentOpensInItsViewer() throws Exception {
        // Only the picture gets real content, a 40 x 30 JPEG; the other stored files stay empty.
        File picture = stored("Picture", "p.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File film = stored("Film", "v.mp4");
        File memo = stored("Memo", "a.3gp");
        File sheet = stored("Sheet", "s.pdf");
        // Link-only documents whose path is a URL or folder rather than one of the stored files.
        link("Web page", 1, "https://www.example.com/", "page.html");
        link("Local page", 1, "file:///sdcard/", "page.html");
        link("Unknown", 2, "/sdcard/", "u.dat");
        // Registers media info for the memo's path (a 1000 ms duration and no preparation delay)
        // so that ShadowMediaPlayer can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(memo.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created, so that the memo's player can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        app.tap("Compressor C1 500 h service");
        app.tap("Documents", R.id.detail_icon);

        // The picture opens in PhotoViewActivity, and its back button returns to the block.
        app.tap("Picture");
        assertTrue(app.screen(), app.current() instanceof PhotoViewActivity && app.screen().contains("Picture"));
        app.click(R.id.back_button);
        app.tap("Film");
        // The film's file path is handed to the VideoView.
        assertEquals(film.getPath(), shadowOf((VideoView) app.waitFor(VideoViewActivity.class).findViewById(R.id.video)).getVideoPath());
        app.back();
        app.tap("Memo");
        // The memo plays inside the app, on the first player created.
        assertTrue(players.get(0).isPlaying());
        app.tap("Sheet");
        assertEquals(Uri.fromFile(sheet), app.outside.get(0).getData());
        assertEquals("application/*", app.outside.get(0).getType());
        app.tap("Web page");
        // The web page's URI is its path joined with its file name.
        assertEquals(Uri.parse("https://www.example.com/page.html"), app.outside.get(1).getData());
        app.tap("Local page");
        // The local page's file URL is refused with the bad-URL toast.
        assertEquals(Prefs.label(R.string.doc_bad_url), ShadowToast.getTextOfLatestToast());
        app.tap("Unknown");
        // The unknown document shows the type toast. Only the PDF and web page requests left the
        // app, two in all.
        assertEquals(Prefs.label(R.string.pb_getting_type), ShadowToast.getTextOfLatestToast());
        assertEquals(2, app.outside.size());
    }

    /** A document of the task, stored on the device under this file name; returns its file. */
    private static File stored(String name, String fileName) throws IOException {
        // The file name starts with the document name, so each file is distinct; the parent
        // directories are created first.
        File file = new File(FileUtils.documentsDir(), name + "-" + fileName);
        file.getParentFile().mkdirs();
        file.createNewFile();
        // Linked with type 0 and its real path.
        link(name, 0, file.getPath(), fileName);
        return file;
    }

    /** A document of the task that the device has in full (its file is of its version). */
    private static void link(String name, int type, String path, String fileName) {
        Document document = new Document();
        // The id is D- plus the name. The version and file version are both 0, so the file matches
        // its version.
        document.id = "D-" + name;
        document.version = 0L;
        document.fileVersion = 0L;
        document.type = type;
        document.name = name;
        document.path = path;
        document.fileName = fileName;
        document.creationDate = System.currentTimeMillis();
        // Insert-or-replace, so linking the same name twice overwrites the earlier row.
        DocumentDAO.insertOrReplaceDocument(AppHarness.db(), document, TASK, EntityType.TASK);
    }

    @Test
    public void ownDocumentIsDetachedInEditMode() throws Exception {
        // The note must be uploaded before it is detached.
        Document note = writeNote("To remove");
        uploaded(note);
        app.tap("Documents", R.id.edit_icon);
        // The delete icon takes the note off the screen at once with a toast, and the save
        // completes the detach.
        app.tap(note.name, R.id.task_document_to_delete);
        assertEquals(Prefs.label(R.string.msg_task_delete_document), ShadowToast.getTextOfLatestToast());
        assertTrue(app.screen(), !app.screen().contains(note.name));
        app.tap(Prefs.label(R.string.save));

        // Only DOC-PROC is left.
        assertEquals(DocumentDAO.getEntityDocuments(AppHarness.db(), TASK, EntityType.TASK).toString(), 1, DocumentDAO.getEntityDocuments(AppHarness.db(), TASK, EntityType.TASK).size());
        // The delete action names the task under entityId.
        assertEquals(TASK, received("ActionDeleteDocument", note.id).getString("entityId"));
    }

    @Test
    public void inEditModeAnAttachedDocumentWaitsForTheSave() throws Exception {
        openDocuments();
        app.tap("Documents", R.id.edit_icon);
        // A note attached in edit mode appears on the detail screen, but no action is queued.
        Document note = writeNote("Checked in edit mode");
        assertTrue(app.screen(), app.current() instanceof SimpleDetailActivity && app.screen().contains(note.name));
        try (Cursor actions = AppHarness.db().rawQuery("select 1 from action", null)) {
            assertEquals(0, actions.getCount());
        }
        app.tap(Prefs.label(R.string.save));
        // The upload only follows the save.
        uploaded(note);
    }

    @Test
    public void aDetachCancelledWithTheEditIsUndone() throws Exception {
        Document note = writeNote("To keep");
        uploaded(note);
        app.tap("Documents", R.id.edit_icon);
        app.tap(note.name, R.id.task_document_to_delete);
        // The delete action reaches the server before the edit is cancelled.
        received("ActionDeleteDocument", note.id);
        // Cancel, then OK to confirm dropping the edit.
        app.tap(Prefs.label(R.string.cancel));
        app.tap(Prefs.label(R.string.ok));

        // The note is back on the task alongside DOC-PROC.
        assertEquals(2, DocumentDAO.getEntityDocuments(AppHarness.db(), TASK, EntityType.TASK).size());
        // Three received actions mention the note: the first upload, the delete and a third that
        // attaches it again.
        app.until("the document attached again", () -> app.server.received().stream().filter(action -> action.toString().contains(note.id)).count() == 3);
    }
}
