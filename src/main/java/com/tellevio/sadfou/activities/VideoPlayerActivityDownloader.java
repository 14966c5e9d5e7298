/*
 * Plays the "vid" extra in the layout's VideoView, with a MediaController giving play, pause and
 * seek.
 */
package com.tellevio.sadfou.activities;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.tellevio.sadfou.R;

/** Plays the "vid" extra, a url or a file path. */
public class VideoPlayerActivityDownloader extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player_downloader);
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("vid"));
        // VideoView holds the start request until the media is prepared, so calling it right after
        // setVideoPath is enough.
        videoView.start();
    }
}
