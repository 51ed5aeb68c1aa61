/*
 * Wraps a MediaRecorder that writes microphone audio to a file, and mirrors its state on an
 * optional view. The calls must come in order: setOutputFile, then initialize, then start, then
 * stop, and release frees the microphone; a new recording needs initialize again. The recorder,
 * the path and the recording flag are the only state. The view's activated and selected flags are
 * set separately through setActive and setLocked, and stop resets both.
 */
package app.support

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.view.View

/**
 * Records a voice note into a file, and shows on [recordingView] that it is recording
 * (activated) and whether the recording is locked (selected).
 */
class VoiceRecorder private constructor(
    private val recordingView: View?,
    private val context: Context?,
) {
    /**
     * Null until initialize succeeds and again after release.
     */
    private var recorder: MediaRecorder? = null
    private var outputPath: String? = null
    /**
     * True only between a successful start and the next stop or release, so stop calls
     * MediaRecorder.stop at most once.
     */
    private var recording = false

    /** The file the next recording is written to; set before initialize. */
    fun setOutputFile(path: String) {
        outputPath = path
    }

    /** Prepares the microphone recorder for the output file: AAC in an MPEG-4 container. */
    fun initialize() {
        // Checked before release, so a missing path leaves any prepared recorder as it was.
        val path = outputPath ?: throw IllegalStateException("setOutputFile must come before initialize")
        // Frees any earlier recorder, so initializing twice doesn't keep the microphone held by
        // the old one.
        release()
        @Suppress("DEPRECATION")
        val mediaRecorder =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && context != null) MediaRecorder(context) else MediaRecorder()
        // MediaRecorder requires this order: source, then format, then encoder, then file, then
        // prepare. If prepare throws, recorder stays null and start will throw.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mediaRecorder.setOutputFile(path)
        mediaRecorder.prepare()
        recorder = mediaRecorder
    }

    /** Shows on the recording view whether a recording is under way. */
    fun setActive(active: Boolean) {
        recordingView?.isActivated = active
    }

    /** Shows on the recording view whether the recording is locked, so it goes on without a held finger. */
    fun setLocked(locked: Boolean) {
        recordingView?.isSelected = locked
    }

    /** Starts recording into the output file. */
    fun start() {
        val mediaRecorder = recorder ?: throw IllegalStateException("initialize must come before start")
        mediaRecorder.start()
        // Set only after start returns, so a start that throws leaves stop as a no-op on the
        // recorder.
        recording = true
    }

    /**
     * Stops recording and finishes the file. A recording stopped right after it started has no
     * audio; MediaRecorder then throws, and that file is left empty.
     */
    fun stop() {
        if (recording) {
            // Cleared before stopping, so a second stop, or one after a failed stop, skips the
            // recorder.
            recording = false
            try {
                recorder?.stop()
            } catch (e: RuntimeException) {
                // No audio was captured yet.
            }
        }
        // The view is reset even when nothing was recording.
        setActive(false)
        setLocked(false)
    }

    /** Frees the microphone; the recorder must be initialized again before another recording. */
    fun release() {
        recorder?.release()
        recorder = null
        // After release, stop only resets the view.
        recording = false
    }

    companion object {
        /** A recorder that shows its state on [recordingView]. */
        @JvmStatic
        fun newInstance(recordingView: View?, context: Context?): VoiceRecorder = VoiceRecorder(recordingView, context)
    }
}
