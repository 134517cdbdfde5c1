/*
 * Records a video through the system capture app and attaches it to the entity passed in the
 * intent. onCreate reads the entity, edit flag and entity type, then starts capture, with an
 * optional size limit, only on first creation. onActivityResult finds the video URI, copies its
 * bytes to a new Document's path and removes the source. It then stores the document row and,
 * unless the document is marked toDelete, records an ActionAddEntityDocument. The activity
 * finishes after any result it receives.
 */
package com.zallevia.touch.android.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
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

public class NativeVideoActivity extends CarlActivity {

    /**
     * Matched in onActivityResult to recognise the capture result.
     */
    private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 400;

    public static final String EXTRA_NAME_ENTITY = "task";
    public static final String EXTRA_NAME_EDIT_TASK = "editTask";
    /**
     * Callers must use these exact keys. The entity-type key is spelled "entity_type".
     */
    public static final String EXTRA_NAME_ENTITY_TYPE = "entity_type";

    /**
     * Set only when the entity extra is present and non-null. A successful result reads its id.
     */
    protected CARLDTO currentEntity = null;  // entity to which the video will be attached

    protected Document doc;
    protected boolean editTask;
    protected EntityType entityType;

    /**************************************
     * Lifecycle
     **************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("CARLTouch","Create NativeVideo");

        Bundle extras = getIntent().getExtras();
        // Without the entity extra no capture is launched.
        if(extras != null && extras.containsKey(EXTRA_NAME_ENTITY)) {
            Object object = extras.get(EXTRA_NAME_ENTITY);
            editTask = extras.getBoolean(EXTRA_NAME_EDIT_TASK);
            entityType = EntityType.getEntityType(extras.getString(EXTRA_NAME_ENTITY_TYPE));
            if(object != null) {
                currentEntity = (CARLDTO)object;

                // An unmounted storage state is only logged, and capture still proceeds.
                String state = Environment.getExternalStorageState();
                if (!state.equals(Environment.MEDIA_MOUNTED)) {
                    Log.e("CARLTouch","SD Card is not mounted.  It is " + state + ".");
                }

                // Launch the activity to get the video
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                Long videoMaxSize = Prefs.videoMaxSize();
                // The size limit is added only when Prefs supplies one. MediaStore reads
                // EXTRA_SIZE_LIMIT as a byte count.
                if(videoMaxSize != null) {
                    intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, videoMaxSize);
                }
                // A non-null saved state means the activity was recreated after capture had
                // already started. Launching again would open a second capture, so the pending
                // result is awaited instead.
                if (savedInstanceState == null) {
                    startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
                }
            } else {
                Log.e("CARLTouch","Current task is mandatory but not present");
            }
        }
    }

    /**************************************
     * Activity result
     **************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                Uri videoUri = null;
                if(data != null && data.getData() != null) {
                    // Get the uri from data
                    videoUri = data.getData();
                } else {
                    // If the uri cannot be found find the last video
                    ContentResolver cr = getContentResolver();
                    String[] projection = { BaseColumns._ID, MediaStore.Video.VideoColumns.DATE_TAKEN };
                    // Sorting by DATE_TAKEN descending puts the newest video first. Its _ID is
                    // appended to the content URI, so id 42 gives ".../42".
                    Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, projection[1] + " DESC");
                    if(cursor.moveToFirst()) {
                        String uristring = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString() + "/" + cursor.getInt(0);
                        videoUri = Uri.parse(uristring);
                    }
                    cursor.close();
                }

                // Without a URI nothing is copied or stored, and the activity still finishes.
                if(videoUri == null) {
                    Log.e("CARLTouch","L'URI de la vidéo n'est pas fourni ni retrouvé.");
                } else {

                    // When we have the videoUri create the file in the CARL DATA
                    doc = new Document(".mp4", this, editTask);


                    // Guards the database writes below so that they run only after the whole copy
                    // has completed.
                    boolean copied = false;
                    InputStream lInput = null;
                    FileOutputStream lWriter = null;
                    try {
                        // Till now, videoUri contains video from external app.
                        // To be able to make a simple "copy" and delete the original we must have
                        // the file in the application working directory
                        lInput = getContentResolver().openInputStream(videoUri);
                        // A directory that cannot be created surfaces as FileNotFoundException
                        // from the FileOutputStream on the next line.
                        new File(doc.path).getParentFile().mkdirs();
                        lWriter=new FileOutputStream(new File(doc.path));
                        copyStreams(lInput, lWriter, 4096); //save file to the document path
                        lInput.close();
                        lWriter.close();
                        copied = true;

                        // Delete the original
                        if (ContentResolver.SCHEME_CONTENT.equals(videoUri.getScheme())) {
                            try {
                                getContentResolver().delete(videoUri, null, null);
                            } catch(SecurityException ex) {
                                Log.e("CARLTouch","Original video could not be deleted.");
                            }
                        } else {
                            new File(videoUri.getPath()).delete();
                        }

                    } catch(FileNotFoundException ex) {
                        Log.e("CARLTouch","Path to file could not be created.");
                    } catch(IOException ex) {
                        Log.e("CARLTouch","Path to file could not be created.");
                    } finally {
                        // Releases the streams on the exception paths, where the explicit close
                        // calls above were skipped.
                        FileUtils.closeQuietly(lInput);
                        FileUtils.closeQuietly(lWriter);
                    }


                    if (copied) {
                        // Stores the information into the DB
                        SQLiteDatabase db = DataBaseHelper.getWritableDatabase(this);
                        // The document row is written first, then the action that references it is
                        // recorded.
                        DocumentDAO.insertOrReplaceDocument(db, doc, currentEntity.id, entityType);
                        if (!doc.toDelete) {
                            // Do record an action only when the video is not in the trash
                            new ActionAddEntityDocument(currentEntity, doc, entityType).record(db);
                        }
                        PopupUtils.displaySimplePopup(this, String.valueOf(Prefs.label(R.string.video_stored_ok)));
                    }

                }

            } else if (resultCode == RESULT_CANCELED) {
                // Video recording Canceled
                Log.i("CARLTouch","L'enregistrement de la vidéo a été annulé");
            } else {
                Log.e("CARLTouch","La vidéo n'a pas été enregistrée");
            }
        }
        // Runs for every request code and result, so the activity never stays open after capture
        // returns.
        finish();
    }


    /**
     * Reads until read() returns -1, writing only bytesRead bytes so the last partial buffer is
     * not padded. Neither stream is closed here; the caller does that.
     */
    private void copyStreams(InputStream in, OutputStream out, int buffersize) throws IOException {
        byte[] bytes = new byte[buffersize];
        int bytesRead = in.read(bytes);
        while (bytesRead > -1) {
            out.write(bytes, 0, bytesRead);
            bytesRead = in.read(bytes);
        }
    }

}
