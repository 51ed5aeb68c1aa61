package com.galnovik.lib;

/**
 * Stand-in for the drone camera's native library (a device that can't be had here): it keeps
 * what the app tells it, with the members that the app calls.
 */
public class GalnovikLib {
    private String photoDirectory;

    /**
     * Starts the library; photos and videos go to photoDirectory.
     */
    public void LW93NativeInit(String photoDirectory) {
        this.photoDirectory = photoDirectory;
    }
}
