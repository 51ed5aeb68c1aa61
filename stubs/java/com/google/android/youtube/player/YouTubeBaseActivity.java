// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which isn't
// served here.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Base of an activity that shows a YouTubePlayerView.
 */
public class YouTubeBaseActivity extends Activity {
}
