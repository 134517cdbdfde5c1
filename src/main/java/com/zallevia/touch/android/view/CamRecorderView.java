/*
 * Handles video recording on a camera preview surface. The constructor creates a MediaRecorder,
 * sets microphone audio, the default video source, an MPEG-4 container and its encoders, and
 * registers this view for surface callbacks. When the surface appears, surfaceCreated makes sure
 * the output file and its folder exist, points the recorder at the path and the preview surface,
 * and prepares it. surfaceDestroyed releases the recorder. getRecorder hands out the shared
 * recorder and returns null once the surface is gone.
 */
package com.zallevia.touch.android.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zallevia.touch.android.utils.Log;

import java.io.File;
import java.io.IOException;

public class CamRecorderView extends SurfaceView implements
		SurfaceHolder.Callback {

	MediaRecorder recorder;
	SurfaceHolder holder;
	String path;
	public static final String TAG = "CARLTouch";

	
	@SuppressWarnings("deprecation")
	public CamRecorderView(Context context, AttributeSet attrs, String filePath) {
		super(context, attrs);
		path=filePath;
		holder = getHolder();
		holder.addCallback(this);
		// MediaRecorder needs its sources set before the output format, and the format before the
		// encoders; any other order throws IllegalStateException.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(TAG, "surfaceChanged for VIDEO");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "SurfaceCreated for VIDEO");

		String state = android.os.Environment.getExternalStorageState();
		// Unmounted storage is only logged; preparation still goes ahead and can fail later with
		// an IOException.
		if(!state.equals(android.os.Environment.MEDIA_MOUNTED))  {
		    Log.e(TAG,"SD Card is not mounted.  It is " + state + ".");
		}
		// make sure the directory we plan to store the recording in exists
		
		File directory = new File(path).getParentFile();
		// mkdirs runs only when the parent folder is missing, and a failure is logged, not thrown.
		if (!directory.exists() && !directory.mkdirs())  {
		    Log.e(TAG,"Path to file could not be created.");
		}
		if (recorder != null) {
			try {
				File file=new File(path);
				file.createNewFile();
				recorder.setOutputFile(path);
				// The preview surface and output file must be set after the format chosen in the
				// constructor and before prepare.
				recorder.setPreviewDisplay(holder.getSurface());
				recorder.prepare();
			} catch (IllegalStateException e) {
				Log.e(TAG,"IllegalStateException",e);
			} catch (IOException e) {
				Log.e(TAG,"IOException",e);
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed for VIDEO");
		if (recorder != null) {
			recorder.release();
			// A released recorder cannot be reused; nulling it makes getRecorder return null and
			// makes a later surfaceCreated skip preparation.
			recorder = null;
		}
	}

	public MediaRecorder getRecorder() {
		return recorder;
	}

}
