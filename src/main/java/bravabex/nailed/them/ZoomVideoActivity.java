/*
 * Reads the video URL and poster id from the intent, hides the status bar, attaches a
 * MediaController to the VideoView and starts playback at once. The up arrow acts as back.
 */
package bravabex.nailed.them;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the VideoUrl extra full screen, titled with the poster's nailedit_id.
 */
public class ZoomVideoActivity extends AppCompatActivity {

    private VideoView video_view_zoom;
    /**
     * The empty defaults are replaced in onCreate. getStringExtra returns null when an extra is
     * absent.
     */
    private String VideoUrl = "", nailedit_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_zoom_video);

        Intent data = getIntent();
        VideoUrl = data.getStringExtra("VideoUrl");
        nailedit_id = data.getStringExtra("nailedit_id");

        setTitle(nailedit_id);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        video_view_zoom = (VideoView) findViewById(R.id.video_view_zoom);

        MediaController mediaController = new MediaController(this);
        // Positions the playback controls against the video view.
        mediaController.setAnchorView(video_view_zoom);
        video_view_zoom.setMediaController(mediaController);
        video_view_zoom.setVideoURI(Uri.parse(VideoUrl));
        video_view_zoom.requestFocus();
        // Calling start before the video is prepared marks it to play, so playback begins once
        // loading ends.
        video_view_zoom.start();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
