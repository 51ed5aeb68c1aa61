/*
 * Plays one YouTube video full screen. The video id comes from the launching intent's "VideoId"
 * extra, and the video is loaded from 0 seconds once the player view reports that its player is
 * ready.
 */
package com.lorraTec.Tutorial;

import android.os.Bundle;

import com.ixtera.controller.multiwiiremote.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class fullScreenYouTubePlayer extends androidx.appcompat.app.AppCompatActivity {
    YouTubePlayerView youTubePlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_you_tube_player);

        youTubePlayerView = findViewById(R.id.internal_youtube_player);
        String videoId = getIntent().getStringExtra("VideoId");
        youTubePlayerView.getYouTubePlayerWhenReady(youTubePlayer -> {
            youTubePlayer.loadVideo(videoId, 0F);
        });
    }
}
