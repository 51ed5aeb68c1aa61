/*
 * Drives a single MediaPlayer for voice notes and reports its position through AudioProgressStore.
 * updatePlayback swaps in a new player when another note is chosen, seeks and starts it, and
 * restarts a main-thread ticker that publishes the position every 200 ms. The ticker stops once
 * playback does. Stop, pause, completion and switching notes each publish a final state, so the
 * note's row stops showing progress.
 */
package app.support

import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.zoho.livechat.android.provider.MobilistenInitProvider

/** The player of the chat's voice notes: one note plays at a time. */
object AudioPlayer {
    /** The player of the note that plays now, if any. */
    private var player: MediaPlayer? = null

    /** Pauses the note that plays. */
    @JvmStatic
    fun pause() {
        player?.takeIf { it.isPlaying }?.pause()
    }

    /** Stops the note; it plays from its start next time. */
    @JvmStatic
    fun stop() {
        // reset leaves the player needing a new data source. Because currentUrl is cleared here,
        // the next updatePlayback builds a fresh player.
        player?.let {
            if (it.isPlaying) it.stop()
            it.reset()
            handler.removeCallbacks(progressTicker)
            currentUrl?.let { url -> AudioProgressStore.publish(url, -1, false) }
            currentUrl = null
        }
    }

    /** Stops the note and frees the player. */
    @JvmStatic
    fun release() {
        player?.release()
        // The field is nulled after release, so later calls see no player rather than a released
        // one.
        player = null
    }

    /** The address (AudioProgressStore's key) of the note in the player, if any. */
    private var currentUrl: String? = null

    /**
     * The handler runs on the main looper, so the ticker's publishes happen on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** Tells the playing note's row its position, five times a second while it plays. */
    private val progressTicker = object : Runnable {
        override fun run() {
            val url = currentUrl ?: return
            val playing = player?.isPlaying == true
            AudioProgressStore.publish(url, player?.currentPosition ?: -1, playing)
            // The ticker reschedules only while playing, so a pause or the note's end stops the
            // loop after one last publish.
            if (playing) handler.postDelayed(this, 200L)
        }
    }

    /** The address of the note in the player (playing or paused), or null. */
    @JvmStatic
    fun getCurrentUrl(): String? = currentUrl

    /** True while the note at [url] plays. */
    @JvmStatic
    fun isPlaying(url: String?): Boolean = url != null && url == currentUrl && player?.isPlaying == true

    /**
     * The row of note [messageId] (at [url], its file [uri]) was tapped or sought: [progress] -1
     * pauses the note; else it plays from [progress] ms, after the note that played before stops.
     */
    @JvmStatic
    fun updatePlayback(messageId: String?, url: String, uri: Uri, progress: Int) {
        if (progress == -1) {
            // A pause request for a note that isn't playing is ignored.
            if (isPlaying(url)) {
                player?.pause()
                handler.removeCallbacks(progressTicker)
                AudioProgressStore.publish(url, player?.currentPosition ?: -1, false)
            }
            return
        }
        // A new player is built only when another note is chosen or no player exists. The same
        // note reuses its player and keeps its position.
        if (url != currentUrl || player == null) {
            // The previous note's row is told it no longer plays before its player is released.
            currentUrl?.let { AudioProgressStore.publish(it, -1, false) }
            release()
            // Without an application nothing plays. The old player is already released by this
            // point.
            val context = MobilistenInitProvider.getApplication() ?: return
            player = MediaPlayer().apply {
                setDataSource(context, uri)
                setOnCompletionListener {
                    handler.removeCallbacks(progressTicker)
                    AudioProgressStore.publish(url, -1, false)
                }
                prepare()
            }
            currentUrl = url
        }
        player?.let {
            // A progress of 0 plays from wherever the player is, which is the start for a fresh
            // player. A progress of 5000 seeks to 5 s first.
            if (progress > 0) it.seekTo(progress)
            if (!it.isPlaying) it.start()
        }
        // Removing before posting keeps at most one ticker queued.
        handler.removeCallbacks(progressTicker)
        handler.post(progressTicker)
    }
}
