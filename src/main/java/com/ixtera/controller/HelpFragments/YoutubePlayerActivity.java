/*
 * Plays one YouTube video full screen, taking its id from the launching intent's "ArgVideoId"
 * extra. onCreate sets the layout, reads the id and starts the player view's initialization. The
 * API calls back into onInitializationSuccess to load the video, or into onInitializationFailure,
 * which may open a recovery dialog whose result comes back through onActivityResult.
 */
package com.ixtera.controller.HelpFragments;

import android.content.Intent;
import android.os.Bundle;

import com.ixtera.controller.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import app.device.DeviceUtils;

public class YoutubePlayerActivity extends YouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener {

    private YouTubePlayerView playerView;
    private String videoId;

    /**
     * The id comes only from the intent, so it is null if the launcher set no "ArgVideoId" extra;
     * the saved state is not read.
     */
    private void readVideoIdFromIntent(Bundle savedInstanceState) {
        videoId = getIntent().getStringExtra("ArgVideoId");
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // The custom-layout flag tells the player that the activity's own layout handles
        // fullscreen; the fullscreen button is then hidden so the user cannot leave it.
        player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
        player.setShowFullscreenButton(false);
        player.setFullscreen(true);
        player.loadVideo(videoId);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            // Request code 1 here must match the check in onActivityResult.
            result.getErrorDialog(this, 1).show();
        } else {
            String errorMessage = "There was an error initializing the YouTubePlayer";
            DeviceUtils.showToast(errorMessage, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result of the recovery dialog, which was opened with request code 1, triggers
        // another initialize call.
        if (requestCode == 1) {
            // Re-initialize the player
            playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);

        readVideoIdFromIntent(savedInstanceState);

        playerView = findViewById(R.id.youtubePlayerView);
        playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
    }
}
