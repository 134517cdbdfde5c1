/*
 * Lets the user pick an image from the device gallery for the entity passed in the extras, copies
 * the chosen content into a new local file and records it against that entity. onCreate reads the
 * entity, its type and the edit flag, and onStart launches the picker at most once.
 * onActivityResult copies the stream through copyStreams, stores the document row and, unless the
 * document is flagged toDelete, records an add-document action, then finishes. The pickerStarted
 * flag is the state shared between the lifecycle calls that stops the picker from being
 * relaunched.
 */
package com.zallevia.touch.android.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.MediaStore;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.DocumentDAO;
import com.zallevia.touch.android.utils.FileUtils;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.domain.action.ActionAddEntityDocument;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.EntityType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GalleryPhotoActivity extends CarlActivity {

    public static final String EXTRA_NAME_ENTITY = "task";

    private static final int IMAGE_GALLERY_ACTIVITY_REQUEST_CODE = 200;

    public static final String EXTRA_NAME_EDIT_TASK ="editTask";
    private CARLDTO currentEntity = null;
    boolean editTask;
    public static final String EXTRA_NAME_ENTITY_TYPE = "entity_type";
    private EntityType entityType;
    /**
     * onStart runs each time the activity becomes visible again, including on return from the
     * picker, so without this flag the picker would reopen after every return.
     */
    private boolean pickerStarted = false;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity already launched its picker, whose result is still to come.
        pickerStarted = savedInstanceState != null;

        // Get parameters
        final Bundle extras = getIntent().getExtras();
        // Without the entity key, currentEntity stays null and onStart never launches the picker.
        if (extras != null && extras.containsKey(GalleryPhotoActivity.EXTRA_NAME_ENTITY)) {
            final Object extra = extras.get(GalleryPhotoActivity.EXTRA_NAME_ENTITY);
            this.editTask= extras.getBoolean(EXTRA_NAME_EDIT_TASK);
            this.entityType=EntityType.getEntityType(extras.getString(EXTRA_NAME_ENTITY_TYPE));
            if (extra != null) {
                this.currentEntity = (CARLDTO) extra;
            }
            else {
                Log.e("CARLTouch","Current task is mandatory but not present");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The picker is launched only for an entity with a non-null, non-empty id, because that id
        // is the key the document row is stored under further down.
        if(!pickerStarted && currentEntity != null && currentEntity.id!=null && !(currentEntity.id.equals(""))) {
            pickerStarted = true;
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            startActivityForResult(i, IMAGE_GALLERY_ACTIVITY_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes go only to super and do not finish the activity.
        if (requestCode == IMAGE_GALLERY_ACTIVITY_REQUEST_CODE) {
            // Try to load pictures
            if (resultCode == RESULT_OK) {
                Document doc;
                int return_msg;
                // The extension is chosen from the returned URI path: a path containing "video"
                // gives .mp4 and the video message, and any other path gives .jpg.
                if(data.getData().getPath().contains("video")){
                    doc=new Document(".mp4",this, editTask);
                    return_msg = R.string.video_stored_ok;
                } else {
                    doc=new Document(".jpg",this, editTask);
                    return_msg = R.string.picture_stored_ok;
                }
                File docFile=new File(doc.path);
                // Missing folders would make FileOutputStream fail. The result of mkdirs is
                // ignored, so a failure here shows up as the FileNotFoundException caught below.
                docFile.getParentFile().mkdirs();
                InputStream lInput = null;
                OutputStream lWriter = null;
                boolean copied = false;
                try {
                    lInput = getContentResolver().openInputStream(data.getData());
                    lWriter = new FileOutputStream(docFile);
                    copyStreams(lInput,lWriter,4096);
                    // Closing inside the try makes a failed final flush count as a failed copy;
                    // the finally block then closes both streams again quietly.
                    lWriter.close();
                    // Reached only after the write and the close succeed, so any exception leaves
                    // copied false.
                    copied = true;
                } catch (FileNotFoundException e) {
                    Log.e("CARLTouch",e.getMessage(),e);
                } catch (IOException e) {
                    Log.e("CARLTouch",e.getMessage(),e);
                } finally {
                    FileUtils.closeQuietly(lInput);
                    FileUtils.closeQuietly(lWriter);
                }

                // On success the document is persisted; otherwise the partly written file is
                // deleted so that no unreferenced file is left behind.
                if (copied) {
                    final SQLiteDatabase db = DataBaseHelper.getWritableDatabase(this);
                    DocumentDAO.insertOrReplaceDocument(db, doc, currentEntity.id, entityType);
                    if(!doc.toDelete) {
                    	new ActionAddEntityDocument(currentEntity, doc, entityType).record(db);
                    }
                    PopupUtils.displaySimplePopup(GalleryPhotoActivity.this, String.valueOf(Prefs.label(return_msg)));
                } else {
                    docFile.delete();
                }
            }
            else if (resultCode != RESULT_CANCELED) {
                // Only result codes that are neither OK nor a cancel reach this log; a plain
                // cancel just finishes.
                Log.e("CARLTouch","La photo n'a pas été enregistrée");
            }
            // Every result for the picker request ends the activity: success, cancel or error.
            finish();
        }
    }

    /**
     * Fills a buffer of buffersize bytes and writes exactly the count read until read returns -1.
     * For example, 10000 bytes with a 4096-byte buffer are written as 4096, 4096 and 1808. Neither
     * stream is closed here, because the caller owns them.
     */
    private void copyStreams(InputStream in, OutputStream out, int buffersize) throws IOException {
        int bytesRead;
        byte[] bytes = new byte[buffersize];
        bytesRead = in.read(bytes);
        while (bytesRead > -1) {
            out.write(bytes, 0, bytesRead);
            bytesRead = in.read(bytes);
        }
    }

    @Override
    protected void onDestroy()
    {

        super.onDestroy();
    }

}
