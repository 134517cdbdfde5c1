package com.zallevia.touch.android.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.DocumentDAO;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.domain.action.ActionAddEntityDocument;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.EntityType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NativePhotoActivity extends CarlActivity {

    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

    /**
     * The key is prefixed with the class name so it cannot collide with keys saved by
     * CarlActivity.
     */
    private static final String SAVED_STATE_DOCUMENT = NativePhotoActivity.class.getName() + ".document";

    public static final String EXTRA_NAME_ENTITY = "task";
    public static final String EXTRA_NAME_EDIT_TASK = "editTask";
    public static final String EXTRA_NAME_ENTITY_TYPE = "entityType";

    protected CARLDTO currentEntity = null;  // entity to which the picture will be attached

    protected Document doc;
    protected boolean editTask;
    protected EntityType entityType;

    /**************************************
     * Lifecycle
     **************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey(EXTRA_NAME_ENTITY)) {
            Object object = extras.get(EXTRA_NAME_ENTITY);
            editTask = extras.getBoolean(EXTRA_NAME_EDIT_TASK);
            entityType = EntityType.getEntityType(extras.getString(EXTRA_NAME_ENTITY_TYPE));
            if(object != null) {
                currentEntity = (CARLDTO)object;
            } else {
                Log.e("CARLTouch","Current task is mandatory but not present");
            }
        }

        // After recreation, the saved document is restored and no new capture is started. This
        // keeps the path the camera is writing to, which onActivityResult needs.
        if (savedInstanceState != null) {
            doc = (Document)savedInstanceState.getSerializable(SAVED_STATE_DOCUMENT);
        } else if (currentEntity != null && currentEntity.id != null && !currentEntity.id.equals("")) {
            doc = new Document(".jpg", this, editTask);

            String state = Environment.getExternalStorageState();
            // An unmounted card is only logged. The capture is still attempted.
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                Log.e("CARLTouch","SD Card is not mounted.  It is " + state + ".");
            }

            // Ensure that the directory of the image exists
            File productFile = new File(doc.path);
            File productDir = productFile.getParentFile();
            if(!productDir.exists() && !productDir.mkdirs()){
                Log.e("CARLTouch","Path to file could not be created.");
            }
            // Launch the activity to get the photo
            Intent cameraPic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT, the camera writes the full picture to doc.path. onActivityResult
            // reads that file and not the result intent.
            cameraPic.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(productFile));
            startActivityForResult(cameraPic, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving doc keeps its path if the activity is recreated while the camera is in the
        // foreground.
        outState.putSerializable(SAVED_STATE_DOCUMENT, doc);
    }


    /**************************************
     * IO
     **************************************/

    /**
     * Get the rotation value for the picure
     * @return Rotation in degrees applied by the camera that needs to be compensated: 0, 90, 180 or 270
     */
    protected int getPictureRotation(String filepath) {
        int rotate = 0;

        try {
            ExifInterface exif = new ExifInterface(filepath);

            // A missing tag defaults to 1 (normal). This value and any non-rotation orientation
            // give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (IOException e) {
            Log.w("CARLTouch", "error when getting rotation", e);
        }

        return rotate;
    }

    /**
     * Rescale the picture stored at filepath so that its largest side does not exceed maxSize
     */
    protected void rescalePicutre(String filepath, Integer maxSize) {
        // A null maxSize leaves the file as the camera wrote it, with no rescale and no rotation.
        if(maxSize != null) {
            // Get the dimensions of the bitmap
            Bitmap photo = BitmapFactory.decodeFile(filepath);
            int photoW = photo.getWidth();
            int photoH = photo.getHeight();

            // A picture already within maxSize is kept unchanged, so its EXIF orientation is also
            // left as is.
            if(Math.max(photoW, photoH) <= maxSize) {
                photo.recycle();
            } else {

                // Compute the new dimensions of the picture
                double ratio = (float) photoW / photoH;
                if (photoW >= photoH) {
                    photoW = maxSize;
                    photoH = (int)(maxSize / ratio);
                } else {
                    photoH = maxSize;
                    photoW = (int)(maxSize * ratio);
                }

                // Rescale the picture
                float scaleWidth = ((float) photoW) / photo.getWidth();
                float scaleHeight = ((float) photoH) / photo.getHeight();

                // The orientation is read before the file is overwritten. Bitmap.compress writes
                // no EXIF, so the rotation has to be applied to the pixels here.
                int rotation = getPictureRotation(filepath);
                // CREATE A MATRIX FOR THE MANIPULATION
                Matrix matrix = new Matrix();
                // RESIZE THE BIT MAP
                matrix.setScale(scaleWidth, scaleHeight);
                // ROTATE THE BIT MAP
                if (rotation != 0) {
                    matrix.postRotate(rotation);
                }

                // "RECREATE" THE NEW BITMAP
                Bitmap resized = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, false);
                // If the resized image is not the same instance as the original we may recycle the original on
                // Recycling the original when it's the same prohibits the appearance of the image.
                // Not recycling the original may result on OOM errors
                if (resized != photo) {
                    photo.recycle();
                }

                try {
                    // Once the picture is rescaled, we overwrite the original file with it
                    FileOutputStream output = new FileOutputStream(filepath);
                    // JPEG at quality 100, written over the original capture at the same path.
                    resized.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    resized.recycle();
                    output.close();
                } catch (IOException e) {
                    Log.e("CARLTouch","La photo n'a pas été enregistrée",e);
                }
            }
        }
    }

    /**************************************
     * Activity result
     **************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                // Update the image size if needed
                Integer maxSize = Prefs.photoWidth();
                rescalePicutre(doc.path, maxSize);

                // Stores the information into the DB
                SQLiteDatabase db = DataBaseHelper.getWritableDatabase(this);
                // The document row is written first. The add action is recorded only for a
                // document that is not marked for deletion.
                DocumentDAO.insertOrReplaceDocument(db, doc, currentEntity.id, entityType);
                if (!doc.toDelete) {
                    // Do record an action only when the image is not in the trash
                    new ActionAddEntityDocument(currentEntity, doc, entityType).record(db);
                }
                PopupUtils.displaySimplePopup(this, String.valueOf(Prefs.label(R.string.picture_stored_ok)));
            } else if (resultCode != RESULT_CANCELED) {
                Log.e("CARLTouch","La photo n'a pas été enregistrée");
            }
            // This activity has no screen of its own, so it finishes after every camera result.
            finish();
        }
    }
}
