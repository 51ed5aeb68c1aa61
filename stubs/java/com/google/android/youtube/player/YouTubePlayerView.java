// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which isn't
// served here: it plays through the served IFrame player (androidyoutubeplayer).
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The player's view. initialize puts an IFrame player in it and hands the listener a player that
 * plays on it; the developer key is not checked, so initialization always succeeds. The view
 * takes the size the layout gives it.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        removeAllViews();
        final com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
                iframePlayer = new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views
                        .YouTubePlayerView(getContext());
        addView(iframePlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Success is reported inside this call and developerKey is ignored, unlike the real view,
        // which initializes asynchronously and can fail.
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            // The IFrame player has no full-screen mode of its own: these change nothing.
            @Override
            public void setFullscreenControlFlags(int flags) {
            }

            @Override
            public void setShowFullscreenButton(boolean show) {
            }

            @Override
            public void setFullscreen(boolean fullscreen) {
            }

            @Override
            public void loadVideo(String videoId) {
                // The library holds the request until the IFrame player is ready, then starts at
                // second 0.
                iframePlayer.getYouTubePlayerWhenReady(player -> player.loadVideo(videoId, 0f));
            }
        }, false);
    }
}
