/*
 * Plays short tones for flight-screen events through one lazily created ToneGenerator, checking
 * the sound setting before each cue.
 */
package feedback;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import app.device.DeviceUtils;

import com.ixtera.controller.multiwiiremote.App;

/**
 * The flight screen's sound cues, played while the user's sound setting is on; the low-battery
 * warning vibrates too.
 */
public class FeedbackController {
    private static final int VOLUME = 80;
    private static final long WARNING_VIBRATION_MS = 1000;

    private final App app;
    private ToneGenerator tones;

    public FeedbackController(Context context) {
        this.app = (App) context.getApplicationContext();
    }

    public void playClick() {
        play(ToneGenerator.TONE_PROP_BEEP, 60);
    }

    public void playTrimCue() {
        play(ToneGenerator.TONE_PROP_ACK, 120);
    }

    public void playCaptureCue() {
        play(ToneGenerator.TONE_PROP_BEEP2, 150);
    }

    public void playRecordingCue() {
        play(ToneGenerator.TONE_PROP_PROMPT, 250);
    }

    public void playWarning() {
        play(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, 1000);
        // Called outside play, so the warning vibrates even with sounds off.
        DeviceUtils.vibrate(app, WARNING_VIBRATION_MS);
    }

    private void play(int tone, int durationMs) {
        // Read on every call, so turning sounds off silences the next cue.
        if (!app.settings.isSounds()) {
            return;
        }
        if (tones == null) {
            // Created on the first audible cue and reused after that, on the music stream at 80 of
            // 100.
            tones = new ToneGenerator(AudioManager.STREAM_MUSIC, VOLUME);
        }
        tones.startTone(tone, durationMs);
    }
}
