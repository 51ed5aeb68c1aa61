package app.support

import android.media.MediaPlayer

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
        player?.let {
            if (it.isPlaying) it.stop()
            it.reset()
        }
    }

    /** Stops the note and frees the player. */
    @JvmStatic
    fun release() {
        player?.release()
        player = null
    }
}
