// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which isn't
// served here.
package com.google.android.youtube.player;

/**
 * A player handed to the OnInitializedListener once its view is initialized.
 */
public interface YouTubePlayer {

    /** The app lays out the player itself when it goes full screen. */
    int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 8;

    /**
     * Only a handful of the real player's methods are declared here.
     */
    void setFullscreenControlFlags(int flags);

    void setShowFullscreenButton(boolean show);

    void setFullscreen(boolean fullscreen);

    /** Loads the video and plays it. */
    void loadVideo(String videoId);

    /** What initializes a player: the YouTubePlayerView. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    /** Told whether the player could be initialized. */
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
