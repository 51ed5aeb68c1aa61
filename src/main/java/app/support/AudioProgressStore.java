/*
 * Two static maps keyed by the note's address hold the last position and the single listener for
 * each note. Every map access is synchronized on the class. publish stores the position, then
 * notifies the listener outside the lock, on the caller's thread.
 */
package app.support;

import java.util.HashMap;
import java.util.Map;

/**
 * Where each voice note of the chat is played to (ms), keyed by the note's address, and who shows
 * it: the note's row listens while it is on screen, so the player's progress reaches it.
 */
public final class AudioProgressStore {
    /** Hears a note's position (ms; -1: none kept) and whether it plays. */
    public interface ProgressListener {
        void onProgress(int progress, boolean isPlaying);
    }

    /**
     * Nothing here removes entries, so positions last for the life of the process.
     */
    private static final Map<String, Integer> progresses = new HashMap<>();
    /**
     * Each address has one listener, and setting a new one replaces the old.
     */
    private static final Map<String, ProgressListener> listeners = new HashMap<>();

    private AudioProgressStore() {
    }

    /** The position the note at [url] was played or sought to; -1 when none is kept. */
    public static synchronized int getProgress(String url) {
        // A missing entry gives null, which is mapped to -1 rather than unboxed.
        Integer progress = progresses.get(url);
        return progress != null ? progress : -1;
    }

    /** Keeps [progress] as the position of the note at [url]. */
    public static synchronized void setProgress(String url, int progress) {
        progresses.put(url, progress);
    }

    /** [listener] (the note's row; null: none) hears the note at [url] from now on. */
    public static synchronized void setListener(String url, ProgressListener listener) {
        if (listener == null) {
            listeners.remove(url);
        } else {
            listeners.put(url, listener);
        }
    }

    public static synchronized ProgressListener getListener(String url) {
        return listeners.get(url);
    }

    /** Tells the note's listener, if any, its position and whether it plays, and keeps the position. */
    public static void publish(String url, int progress, boolean isPlaying) {
        // The position is stored even when no row listens, so a row that appears later reads it
        // through getProgress.
        setProgress(url, progress);
        ProgressListener listener = getListener(url);
        if (listener != null) {
            listener.onProgress(progress, isPlaying);
        }
    }
}
