package com.zallevia.touch.android.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zallevia.touch.android.R;

/**
 * Plays a video document, with the media controls; its name is the title.
 */
public class VideoViewActivity extends CarlActivity {

	/** Bundle key to the video path. */
	public static final String EXTRA_VIDEO_PATH = "videoPath";

	/** Bundle key to the video name. */
	public static final String EXTRA_VIDEO_NAME = "videoName";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_video);
		setTitle(getIntent().getStringExtra(EXTRA_VIDEO_NAME));

		VideoView video = (VideoView) findViewById(R.id.video);
		video.setMediaController(new MediaController(this));
		video.setVideoPath(getIntent().getStringExtra(EXTRA_VIDEO_PATH));
		video.start();
	}
}
