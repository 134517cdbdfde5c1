/*
 * Shows one photo full screen, with the image name as its title, from a file path passed in the
 * intent extras. The file is decoded and its EXIF orientation read. The bitmap is then rotated
 * upright by the angle exifToDegrees maps from that tag. If decoding or reading fails, a popup is
 * shown and the activity finishes. A back button also finishes it.
 */
package com.zallevia.touch.android.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.PopupUtils;

import java.io.IOException;

//TODO Externalize strings

/**
 * This activity displays full photo from a task.
 */
public class PhotoViewActivity extends CarlActivity {

    /** Log tag. */
    public static final String TAG = "CARLTouch";

    /** Bundle key to the image path. */
    public static String EXTRA_NAME_IMAGE_PATH = "imagePath";

    /**
     * The back button.
     */
    protected ImageView backBtn;

    /** Bundle key to the image name. */
    public static String EXTRA_NAME_IMAGE = "imageName";


    /** {@inheritDoc} */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.display_picture);
        Bundle extras = getIntent().getExtras();
        // Without extras or without the path key, nothing is loaded and only the back button is
        // wired.
        if (extras != null && extras.containsKey(EXTRA_NAME_IMAGE_PATH)) {
            Object path = extras.get(EXTRA_NAME_IMAGE_PATH);
            Object name = extras.get(EXTRA_NAME_IMAGE);
            // The key is present but holds null: this is logged and the activity finishes.
            if (path != null) {
                String imagePath = (String)path;

                ImageView picture = (ImageView)findViewById(R.id.picture);

                BitmapFactory.Options options;

                options = new BitmapFactory.Options();
                options.inTempStorage = new byte[16 * 1024];

                int scale = 1;
                while (true) {
                    if ((options.outWidth / scale / 2 < 30)
                            || (options.outHeight / scale / 2 < 30))
                        break;
                    scale *= 2;
                }

                //Decode test
                Bitmap bm = null;
                try {
                    // decodeFile returns null when the file cannot be decoded, and that falls
                    // through to the error popup below.
                    bm = BitmapFactory.decodeFile(imagePath);
                    // Reading EXIF can throw IOException. The catch below then drops even a bitmap
                    // that was already decoded.
                    ExifInterface exif = new ExifInterface(imagePath);
                    int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    //Test rotation
                    if(bm!=null && exifOrientation!= ExifInterface.ORIENTATION_NORMAL){
                        int rotationInDegrees = exifToDegrees(exifOrientation);
                        Matrix matrix = new Matrix();
                        matrix.preRotate(rotationInDegrees);
                        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
                    }

                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                    bm = null;
                }catch (OutOfMemoryError e) {
                    Log.e(TAG, e.getMessage(), e);
                    bm = null;
                }


                if (bm != null) {
                    picture.setImageBitmap(bm);
                    TextView title = (TextView)findViewById(R.id.title_bar);
                    // The name extra is cast to String. If it is absent, the title is set to null.
                    title.setText((String)name);
                } else {
                    PopupUtils.displaySimplePopup(this, "Cannot read image file");
                    finish();
                }
            } else {
                Log.e(TAG, "ImagePath is mandatory but not present");
                finish();
            }
        }
        //Return button
        backBtn = (ImageView) findViewById(R.id.back_button);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Return the rotation angle for an exif orientation
     *
     * @param exifOrientation
     *            the exif orientation value
     * @return the rotateAngle
     */
    private static int exifToDegrees(int exifOrientation) {
        // Only the three rotation tags map to angles. Any other value, mirrored orientations
        // included, returns 0, so the bitmap is copied but not turned.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
            return 90;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
            return 180;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
            return 270;
        return 0;
    }
}
