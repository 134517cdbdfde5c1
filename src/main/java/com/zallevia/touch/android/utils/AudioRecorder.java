/*
 * Records microphone audio as AMR narrowband in a 3GPP file at the path given at construction,
 * after checking that external storage is mounted and that the documents directory exists. The
 * recorder is released after stop or after a failed start, so one instance serves a single
 * recording.
 */
package com.zallevia.touch.android.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
  MediaRecorder recorder = new MediaRecorder();
  String path;

  public AudioRecorder(String path) {
    this.path = path;
  }

  public void start(Context context) throws IOException {
    try {
    ensureSDCardIsMounted(context);
    
    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    recorder.setOutputFile(path);
    recorder.prepare();
    } catch (IOException e) {
      // Releasing here also covers a failed storage check, so nothing stays held when start throws
      // an IOException.
      recorder.release();
      throw e;
    }
    recorder.start();
  }

  public static void ensureSDCardIsMounted(Context context) throws IOException {
    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      throw new IOException(Prefs.label(R.string.sdcard_not_available));
    }

    File documentsDir = new File(FileUtils.documentsDir());
    if (!documentsDir.exists()) {
      documentsDir.mkdirs();
    }
  }

  public void stop() throws IOException {
    try {
      recorder.stop();
    } finally {
      recorder.release();
    }
  }
}
